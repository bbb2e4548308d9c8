/*
 * Starts a background fetch-and-save run on each action, passing the output file, shared map, list
 * and frame through to Bworker.
 */
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JList;

/**
 * 取得開始を行うBworkerのスレッドを実行するアクションリスナー
 */
public class BWorkerActionListener extends AbstractAction {

	private File file;
	private SortedMap<String,Book> m;
	private JList list;
	private JFrame frame;
	
	public BWorkerActionListener(File file,
			SortedMap<String, Book> m,JList list,
			JFrame frame) {
		this.file=file;
		this.m=m;
		this.list=list;
		this.frame=frame;
	}
	
	/**
	 * 開始処理
	 */
	public void actionPerformed(ActionEvent e) {
		// A new worker is made per action, since a SwingWorker runs only once.
		Bworker bworker=new Bworker(file, m,list,frame);
		bworker.execute();
	}

}
