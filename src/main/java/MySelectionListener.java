/*
 * Fills six text fields from the Book whose key in the shared map m is the String selected in a
 * JList.
 */
import java.util.SortedMap;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 特定の書籍について情報を表示する
 * ListSelectionListener
 *
 */
public class MySelectionListener implements ListSelectionListener {

	private JTextField titleField;
	private JTextField authorField;
	private JTextField publisherField;
	private JTextField labelField;
	private JTextField priceField;
	private JTextField dateField;
	private SortedMap<String, Book> m;

	public MySelectionListener(JTextField titleField, JTextField authorField, JTextField publisherField, JTextField labelField, JTextField priceField, JTextField dateField, SortedMap<String, Book> m){
		this.titleField=titleField;
		this.authorField=authorField;
		this.publisherField=publisherField;
		this.labelField=labelField;
		this.priceField=priceField;
		this.dateField=dateField;
		this.m=m;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while the selection is still changing; a cleared selection
		// returns and leaves the fields as they were.
		if (!e.getValueIsAdjusting()) {
			JList list = (JList) e.getSource();
			String key = (String)list.getSelectedValue();
			if (key == null) {
				return;
			}

			// The selected value must be a key in m, because otherwise get returns null and book
			// is null in the setText calls below.
			Book book = m.get(key);

			//各テキストフィールド情報を更新
			titleField.setText(book.getTitle());
			authorField.setText(book.getAuthor());
			publisherField.setText(book.getPublisher());
			labelField.setText(book.getLabel());
			priceField.setText(book.getPrice());
			dateField.setText(book.getDate());

		}
	}
}
