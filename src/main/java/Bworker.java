/*
 * Runs the fetch-and-XML-save step off the Swing thread while blocking presses on the frame, then
 * reports errors and refreshes the list. The constructor, run by the caller, raises a
 * press-swallowing glass pane and a progress dialog the user cannot close. doInBackground hands
 * the file, map and error buffer to XMLCreator. done undoes the blocking, writes error.log if the
 * buffer holds anything, and reloads the list from the map keys.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.SortedMap;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * 新刊情報のXML文書作成を行うBworkerクラス
 */
public class Bworker extends SwingWorker<Object,Object>{
		
	private File file;
	private SortedMap<String,Book> m;
	private StringBuffer sb;
	private JList list;
	private JFrame frame;
	private JDialog dialog;
	
	public Bworker(File file,SortedMap<String,Book> m,JList list,
			JFrame frame){
		this.file=file;
		this.m=m;
		this.list=list;
		this.sb=new StringBuffer();
		this.frame=frame;
		//フレームにMouseListenerを設定したGlassPaneを配置させる
		//→クリックイベントを無視させるため
		frame.getGlassPane().addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent me){
				me.consume();//イベントを消費し、下のコンポーネントへ渡さない
			}
		});
		frame.getGlassPane().setVisible(true);
		dialog=new JDialog(frame,"データ取得及びXMLファイルの作成");
		JPanel panel=(JPanel) dialog.getContentPane();
		// Because closing is ignored, the dialog stays up until done hides it.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JLabel jl=new JLabel("データの取得及びXMLファイルの作成中です...");
		panel.add(jl);
		dialog.pack();
		dialog.setResizable(false);
		dialog.setVisible(true);
	}
		
	/**
	 * 新刊情報をウェブサイトから取得し、
	 * XMLファイルを作成、ファイルへ保存するメソッド
	 */
	public Object doInBackground() {
		XMLCreator xml_c=new XMLCreator(file, m, sb);		
		xml_c.createXML();
		return null;
	}

	/**
	 * 全情報からの検索が可能なJListの設定及びList内の情報の削除・追加、
	 * 作成中ウィンドウの削除、エラー情報の出力を行うメソッド
	 */
	public void done() {
		dialog.setVisible(false);
		frame.getGlassPane().setVisible(false);
		//全Listenerを削除
		for(MouseListener ml:frame.getGlassPane().getMouseListeners()){
			frame.getGlassPane().removeMouseListener(ml);
		}
		//doInBackgroundで起きた例外もエラーに含める
		try{
			get();
		}catch(Exception e){
			// The exception's toString, for example an ExecutionException wrapping the cause,
			// becomes one log entry.
			sb.append(e+"・");
		}
		//error.logの作成
		if(sb.length()!=0){
			// The path is relative, so the log lands in the working directory, and each run
			// overwrites it.
			File efile=new File("./error.log");
			PrintWriter pw;
			try {
				pw= new PrintWriter(
						new BufferedWriter(new OutputStreamWriter(new FileOutputStream(efile),"utf-8")));
				int start=0;
				int end=0;
				// Each "・"-terminated entry becomes one line, so "AMWInfogetter・COMAInfogetter・"
				// gives two lines; text after the last separator is not written.
				while((end=sb.indexOf("・", start))!=-1){
					pw.println(sb.substring(start, end));
					start=end+1;
				}
				pw.close();
				JOptionPane.showMessageDialog(frame, "エラーが発生しました。"+
						System.getProperty("line.separator")+
						"情報の一部が表示されていない可能性があります。"+
						System.getProperty("line.separator")+
						"詳細はerror.logに書き出しました。"+
						System.getProperty("line.separator")+
						"ファイルを添付して製作者にご連絡ください。",
						"エラー報告", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(frame,e,
						"エラー書き込みエラー",JOptionPane.ERROR_MESSAGE);
			}
		}
		//List内の情報の削除・追加
		DefaultListModel dlm=(DefaultListModel) list.getModel();
		dlm.clear();
		for(String temp:m.keySet()){
			dlm.addElement(temp);
		}
	}	
}
