/*
 * Filters the title list with a case-insensitive substring search over one field of each Book, the
 * field being chosen by the combo box. One instance serves the search field's Enter key and
 * another the search button. Each search empties the list model and refills it with the titles
 * whose chosen field contains the search text, in the map's sorted key order.
 */
import java.awt.event.ActionEvent;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

public class SearchActionListener extends AbstractAction{
	private JList list;//リストモデル取得用
	private SortedMap<String,Book> map;
	private JComboBox combo;
	private JTextField searchField;

	public SearchActionListener(JTextField tf,JList list,SortedMap<String,Book> map,JComboBox combo){
		searchField = tf;
		this.list = list;
		this.map = map;
		this.combo = combo;
	}

	public void actionPerformed(ActionEvent e){//検索フィールドまたは検索ボタンに反応

		String target =searchField.getText();//検索ワードを取得

		if (target.equals(""))//空ワードのリターン
			return;

		// Quoting makes the text match literally, so a search for "a.b" finds only that exact
		// sequence and not "axb".
		target = Pattern.quote(target);//記号のエスケープ


		// matches() must cover the whole string, so wrapping the text in .* turns it into a
		// contains test. UNICODE_CASE extends case folding beyond ASCII letters.
		Pattern pattern = Pattern.compile(".*"+target+".*",Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher;
		String command = (String)combo.getSelectedItem();
		DefaultListModel model = (DefaultListModel)list.getModel();
		// The model is cleared before matching, so a search with no hits leaves the list empty.
		model.clear();//モデル初期化
		//以下キーからバリューを検索比較

		if(command.equals(combo.getItemAt(0))){
			for(String temp:map.keySet()){
				matcher = pattern.matcher(temp);
				if(matcher.matches())
					model.addElement(temp);
			}
			return;
		}

		if(command.equals(combo.getItemAt(1))){
			for(String temp:map.keySet()){
				Book book = map.get(temp);
				matcher = pattern.matcher(book.getAuthor());
				if(matcher.matches())
					model.addElement(temp);
			}
			return;
		}

		if(command.equals(combo.getItemAt(2))){
			for(String temp:map.keySet()){
				Book book = map.get(temp);
				matcher = pattern.matcher(book.getPublisher());
				if(matcher.matches())
					model.addElement(temp);
			}
			return;
		}

		if(command.equals(combo.getItemAt(3))){
			for(String temp:map.keySet()){
				Book book = map.get(temp);
				matcher = pattern.matcher(book.getLabel());
				if(matcher.matches())
					model.addElement(temp);
			}
			return;
		}

	}

}
