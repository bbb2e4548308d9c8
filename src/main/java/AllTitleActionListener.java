/*
 * Refills the list with every title key of the shared map, in the map's sorted order, replacing
 * the list's previous contents.
 */
import java.awt.event.ActionEvent;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * 全情報から検索を行うアクションリスナー
 */
public class AllTitleActionListener extends AbstractAction {
	
	private JList list;
	private SortedMap<String,Book> m;
	
	public AllTitleActionListener(JList list,
			SortedMap<String,Book> m){
		this.m=m;
		this.list=list;
	}
	
	/**
	 * 検索処理
	 */
	public void actionPerformed(ActionEvent e) {
		// The list must use a DefaultListModel, or this cast throws.
		DefaultListModel dlm=(DefaultListModel) list.getModel();
		dlm.clear();
		for(String temp:m.keySet()){
			dlm.addElement(temp);
		}
	}

}
