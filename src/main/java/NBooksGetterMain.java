/*
 * Builds the main window of a book-release browser: a list of titles in the centre, read-only
 * detail fields on the right, and a search bar with buttons across the top. One synchronized
 * sorted map keyed by title is created here and handed to the selection listener, the loader, the
 * worker and the search and list buttons, so they all read or fill the same Book entries. At
 * start-up the map is filled either from an existing data file or by starting a Bworker. The list
 * model holds only title strings, and these serve as keys back into the map.
 */
import java.awt.BorderLayout;
import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.text.Position;

public class NBooksGetterMain extends JFrame{
	/**
	 * Creates the frame, makes closing it end the process, and shows it at 700 by 500 pixels.
	 */
	public static void main(String[] args){

		NBooksGetterMain frame = new NBooksGetterMain("新刊情報げったー");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(700,500);
		frame.setVisible(true);
	}

	public NBooksGetterMain(String title){
		super(title);

		// Whether this file exists decides further down whether data is loaded from it or fetched
		// fresh.
		File file = new File("./data.xml");//作業フォルダに出来るファイル

		// TreeMap keeps the keys sorted, so iterating keySet yields titles in order. The
		// synchronized wrapper puts each single get or put under one lock. Because titles are the
		// keys, a second book with the same title replaces the first.
		SortedMap<String,Book> map = Collections.synchronizedSortedMap(new TreeMap<String,Book>());

		JPanel pane = (JPanel)getContentPane();

		//詳細情報を表示するJTextFieldたちをパネルに含んで右に置く
		JPanel InfoPanel = new JPanel();
		InfoPanel.setLayout(new BoxLayout(InfoPanel,BoxLayout.Y_AXIS));

		JTextField titleField = new JTextField(30);
		titleField.setEditable(false);
		titleField.setBorder(new TitledBorder("タイトル"));
		InfoPanel.add(titleField);

		JTextField authorField = new JTextField(30);
		authorField.setEditable(false);
		authorField.setBorder(new TitledBorder("著者など"));
		InfoPanel.add(authorField);

		JTextField publisherField = new JTextField(30);
		publisherField.setEditable(false);
		publisherField.setBorder(new TitledBorder("出版社"));
		InfoPanel.add(publisherField);

		JTextField labelField = new JTextField(30);
		labelField.setEditable(false);
		labelField.setBorder(new TitledBorder("レーベル"));
		InfoPanel.add(labelField);

		JTextField priceField = new JTextField(30);
		priceField.setEditable(false);
		priceField.setBorder(new TitledBorder("価格"));
		InfoPanel.add(priceField);

		JTextField dateField = new JTextField(30);
		dateField.setEditable(false);
		dateField.setBorder(new TitledBorder("発売日"));
		InfoPanel.add(dateField);


		pane.add(InfoPanel,BorderLayout.EAST);

		//モデルを使用してJListを生成する
		DefaultListModel model = new DefaultListModel<String>();
		JList list = new JList(model){
			//キー入力による先頭一致選択を無効にする
			public int getNextMatch(String str,int startIndex,Position.Bias bias){
				return -1;
			}
		};

		// Single selection means the listener only ever has one title to show in the detail
		// fields.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//Jlistの選択状態がかわると、作成したMySelectionListenerが反応
		//titleField等の参照をわたす
		list.addListSelectionListener(new MySelectionListener(titleField,authorField,publisherField,labelField,priceField,dateField,map));
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(new TitledBorder("タイトル一覧"));

		//タイトル一覧JListをパネルに含んで中央に置く
		pane.add(scrollPane,BorderLayout.CENTER);

		if(file.exists()){//データファイルが存在するなら読み込んですぐ処理
			DataGetterFromXML dgfx = new DataGetterFromXML(file,map);
			dgfx.GetData();
			//データファイルから読み込んだmapからモデルにデータ代入
			Set<String> tempSet = map.keySet();
			for(String temp:tempSet)
				model.addElement(temp);

		} else {//初めて使うなら最新データを取得
			// The worker gets the list and this frame rather than the model. The constructor does
			// not wait for it, so the window appears while it runs.
			Bworker worker = new Bworker(file,map,list,this);
			worker.execute();//別スレッド開始

		}


		//ここから下は検索部分に使うパネル、ここまでの上とは完全に独立している
		JPanel searchPanel = new JPanel();
		searchPanel.setLayout(new BoxLayout(searchPanel,BoxLayout.X_AXIS));

		//検索対象をタイトル・著者など・出版社・レーベルから選ぶコンボボックス
		String[] choice = {"タイトルから","著者などから","出版社から","レーベル名から"};
		// The order of these four items matters: SearchActionListener compares the selected item
		// against positions 0 to 3 to choose title, author, publisher or label.
		JComboBox searchCombo = new JComboBox(choice);


		//検索に使うJTextField
		JTextField searchField = new JTextField();
		// Enter in the field and the search button each get their own listener instance, but both
		// share the same field, list, map and combo, so they run the same search.
		searchField.addActionListener(new SearchActionListener(searchField,list,map,searchCombo));



		//以下パネルに貼り付け
		JButton newDataButton = new JButton("最新情報を取得");
		// Gets the same file, map, list and frame as the start-up worker path.
		newDataButton.addActionListener(new BWorkerActionListener(file,map,list,this));

		JButton allTitleButton = new JButton("一覧");
		allTitleButton.addActionListener(new AllTitleActionListener(list,map));

		JButton searchButton = new JButton("検索");
		searchButton.addActionListener(new SearchActionListener(searchField,list,map,searchCombo));

		searchPanel.add(searchField);
		searchPanel.add(searchButton);
		searchPanel.add(searchCombo);
		searchPanel.add(allTitleButton);
		searchPanel.add(newDataButton);

		pane.add(searchPanel,BorderLayout.NORTH);

	}
}
