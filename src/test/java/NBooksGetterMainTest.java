/*
 * Builds the same Swing pieces the main window uses and drives them through their listeners to
 * check listing, searching, detail display and data-file reading. The pieces are a synchronized
 * sorted map of books keyed by title, a list model shown in a JList, and a search field with a
 * combo that picks which field to search. The constructor fills map and model with three books.
 * search() sets the combo and the word, fires the field's listener, and returns what the model
 * then holds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 一覧・検索・詳細表示・データファイル読み込みの各処理を、NBooksGetterMainと同じ組み立てで確かめる
 */
public class NBooksGetterMainTest {

	/**
	 * Keyed by title, so a second book with the same title would replace the first; TreeMap keeps
	 * natural String order, which the list-all test relies on.
	 */
	SortedMap<String,Book> map = Collections.synchronizedSortedMap(new TreeMap<String,Book>());
	DefaultListModel<String> model = new DefaultListModel<String>();
	JList<String> list = new JList<String>(model);
	JTextField searchField = new JTextField();
	/**
	 * search() selects by position: 0 title, 1 author, 2 publisher, 3 label, as the tests use
	 * them.
	 */
	String[] choice = {"タイトルから","著者などから","出版社から","レーベル名から"};
	JComboBox<String> searchCombo = new JComboBox<String>(choice);

	NBooksGetterMainTest(){
		searchField.addActionListener(new SearchActionListener(searchField,list,map,searchCombo));
		put(new Book("ABC(上)","講談社","イブニングＫＣ","著者:山田太郎","12/06","620"));
		put(new Book("abc下巻","集英社","ジャンプコミックス","原作:鈴木花子","12/04","450"));
		put(new Book("X.Y物語","小学館","-","作者:佐藤一郎","12/01","580"));
	}

	/**
	 * Keeps map and model in step; the model gets titles in call order, not sorted.
	 */
	void put(Book book){
		map.put(book.getTitle(),book);
		model.addElement(book.getTitle());
	}

	List<String> shown(){
		return Collections.list(model.elements());
	}

	List<String> search(int choiceIndex,String word){
		searchCombo.setSelectedIndex(choiceIndex);
		searchField.setText(word);
		// postActionEvent notifies the action listeners on this thread, so the model is already
		// rewritten when shown() reads it.
		searchField.postActionEvent();
		return shown();
	}

	@Test
	public void startReadsDataFileAsXMLCreatorWritesIt(@TempDir Path dir) throws Exception {
		File file = dir.resolve("data.xml").toFile();
		// Writes the file by hand with an inline DTD and CDATA sections, so the title's & and <
		// reach the parser unescaped.
		try(PrintWriter pw = new PrintWriter(file,"utf-8")){
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			pw.println("<!DOCTYPE Books[");
			pw.println("<!ELEMENT Books (Book+)>");
			pw.println("<!ELEMENT Book (title, author, publisher, label, date, price)>");
			for(String e:new String[]{"title","author","publisher","label","date","price"})
				pw.println("<!ELEMENT "+e+" (#PCDATA)>");
			pw.println("]>");
			pw.println("<Books>");
			for(String[] b:new String[][]{
					{"R&D <上>","原作:山田太郎・作画:鈴木花子","芳文社","まんがタイムＫＲコミックス","12/07","620"},
					{"星の庭","-","アスキー・メディアワークス","電撃文庫","12/10","-"}}){
				pw.println("\t<Book>");
				pw.println("\t\t<title><![CDATA["+b[0]+"]]></title>");
				pw.println("\t\t<author><![CDATA["+b[1]+"]]></author>");
				pw.println("\t\t<publisher><![CDATA["+b[2]+"]]></publisher>");
				pw.println("\t\t<label><![CDATA["+b[3]+"]]></label>");
				pw.println("\t\t<date><![CDATA["+b[4]+"]]></date>");
				pw.println("\t\t<price><![CDATA["+b[5]+"]]></price>");
				pw.println("\t</Book>");
			}
			pw.print("</Books>");
		}
		SortedMap<String,Book> read = Collections.synchronizedSortedMap(new TreeMap<String,Book>());
		new DataGetterFromXML(file,read).GetData();
		// Keys come out in String order: ASCII R sorts before 星.
		assertEquals(Arrays.asList("R&D <上>","星の庭"),Arrays.asList(read.keySet().toArray()));
		assertEquals(new Book("R&D <上>","芳文社","まんがタイムＫＲコミックス","原作:山田太郎・作画:鈴木花子","12/07","620").toString(),
				read.get("R&D <上>").toString());
		// The four-argument Book is expected to print the same as the entry whose author and price
		// were written as "-".
		assertEquals(new Book("星の庭","アスキー・メディアワークス","電撃文庫","12/10").toString(),read.get("星の庭").toString());
	}

	@Test
	public void searchNarrowsListByChosenFieldTakingWordLiterally(){
		// Matching ignores case: abc finds both ABC(上) and abc下巻.
		assertEquals(Arrays.asList("ABC(上)","abc下巻"),search(0,"abc"));
		assertEquals(Arrays.asList("abc下巻"),search(1,"鈴木"));
		assertEquals(Arrays.asList("X.Y物語"),search(2,"小学館"));
		// Case folding covers full-width letters too: ｋｃ matches the label イブニングＫＣ.
		assertEquals(Arrays.asList("ABC(上)"),search(3,"ｋｃ"));
		// Brackets and the dot are plain text, not a pattern; "." finds only X.Y物語.
		assertEquals(Arrays.asList("ABC(上)"),search(0,"(上)"));
		assertEquals(Arrays.asList("X.Y物語"),search(0,"."));
		// An empty word is expected to leave the previous result, X.Y物語, in place instead of
		// listing all books.
		assertEquals(Arrays.asList("X.Y物語"),search(0,""));
	}

	@Test
	public void allTitleShowsEveryTitleAgainInMapOrder(){
		JButton allTitleButton = new JButton("一覧");
		allTitleButton.addActionListener(new AllTitleActionListener(list,map));
		search(1,"佐藤");
		allTitleButton.doClick(0);
		// Map order, not insertion order: uppercase A and X sort before lowercase a, giving
		// ABC(上), X.Y物語, abc下巻.
		assertEquals(Arrays.asList("ABC(上)","X.Y物語","abc下巻"),shown());
	}

	@Test
	public void selectingTitleFillsSixFields(){
		JTextField[] f = new JTextField[6];
		for(int i=0;i<f.length;i++)
			f[i] = new JTextField(30);
		list.addListSelectionListener(new MySelectionListener(f[0],f[1],f[2],f[3],f[4],f[5],map));
		list.setSelectedValue("abc下巻",false);
		// Field order is title, author, publisher, label, price, date, unlike the constructor's
		// title, publisher, label, author, date, price.
		String[] expected = {"abc下巻","原作:鈴木花子","集英社","ジャンプコミックス","450","12/04"};
		for(int i=0;i<f.length;i++)
			assertEquals(expected[i],f[i].getText());
	}
}
