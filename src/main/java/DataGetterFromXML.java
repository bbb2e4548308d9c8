/*
 * Loads Books back from a UTF-8 XML file into the caller's map, keyed by title, by scanning lines
 * rather than parsing XML. A six-state flag expects each record's fields in the order title,
 * author, publisher, label, date, price, one per line, and the price line completes the entry.
 * Checked I/O failures are shown in an error dialog with no parent frame, while runtime exceptions
 * from malformed lines propagate to the caller.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.SortedMap;

import javax.swing.JOptionPane;

/**
 * XMLファイルから情報を取得するクラス
 */
public class DataGetterFromXML {
		
	private File file;
	private SortedMap<String,Book> map;
	
	public DataGetterFromXML(File file,SortedMap<String,Book> map){
		this.file=file;
		this.map=map;
	}
	
	/**
	 * XMLファイルから情報を取得するメソッド
	 */
	public void GetData(){
		BufferedReader br=null;
		try {
			br=new BufferedReader(new InputStreamReader(
					new FileInputStream(file),"utf-8"));
			String s;
			String author=null;
			String title=null;
			String price=null;
			String date=null;
			String publisher=null;
			String label=null;
			int flag=0;
			int temp=0;
			int temp2=0;
			while((s=br.readLine())!=null){
				if(flag==0){
					if(s.indexOf("<title>")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("<");
						// The value is the text between the line's first '>' and last '<'; for
						// <title><![CDATA[A<B]]></title> that is <![CDATA[A<B]]>, stripping the
						// prefix leaves A<B]]>, and cutting three characters gives A<B.
						title=s.substring(temp+1, temp2);
						title=title.replaceFirst("<!\\[CDATA\\[", "");//<を含むのでこうする
						title=title.substring(0, title.length()-3);//最後に振られるの]]>を削除
						flag++;
					}
				}else if(flag==1){
					if(s.indexOf("<author>")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("<");
						author=s.substring(temp+1, temp2);
						author=author.replaceFirst("<!\\[CDATA\\[", "");
						// Values without the CDATA wrapper still lose their last three characters,
						// and a value shorter than three throws.
						author=author.substring(0, author.length()-3);
						flag++;
					}
				}else if(flag==2){
					if(s.indexOf("<publisher>")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("<");
						publisher=s.substring(temp+1, temp2);
						publisher=publisher.replaceFirst("<!\\[CDATA\\[", "");
						publisher=publisher.substring(0, publisher.length()-3);
						flag++;
					}
				}else if(flag==3){
					// Unlike the other states, this matches any line containing "label", without
					// angle brackets.
					if(s.indexOf("label")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("<");
						label=s.substring(temp+1, temp2);
						label=label.replaceFirst("<!\\[CDATA\\[", "");
						label=label.substring(0, label.length()-3);
						flag++;
					}
				}else if(flag==4){
					if(s.indexOf("<date>")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("<");
						date=s.substring(temp+1, temp2);
						date=date.replaceFirst("<!\\[CDATA\\[", "");
						date=date.substring(0, date.length()-3);
						flag++;
					}
				}else if(flag==5){
					if(s.indexOf("<price>")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("<");
						price=s.substring(temp+1, temp2);
						price=price.replaceFirst("<!\\[CDATA\\[", "");
						price=price.substring(0, price.length()-3);
						// A repeated title replaces the earlier Book in the map.
						map.put(title,
								new Book(title,publisher,label,author,date,price));
						flag=0;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			JOptionPane.showMessageDialog(null, e,
					"UnsupportedEncodingException",JOptionPane.ERROR_MESSAGE);   
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, e,
					"FileNotFoundException",JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			// Reached for other I/O failures; the two subclasses above must be caught first, since
			// Java requires the narrower catch to come first.
			JOptionPane.showMessageDialog(null,e,
					"IOException",JOptionPane.ERROR_MESSAGE);
		} finally {
			// 途中で例外が起きても閉じる
			try {
				if (br != null) br.close();
			} catch (IOException ioe) {
			}
		}
	}

}
