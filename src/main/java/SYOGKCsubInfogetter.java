/*
 * Parses one results page of listings into Book entries keyed by title in a shared map. run()
 * reads the page as Shift_JIS and walks table cells identified by their CSS classes in a fixed
 * order: label, title, author, price, then release date. After the date it stores one Book and
 * starts the cycle again. The main method is a standalone check that fetches a single page on its
 * own thread, waits for it, and prints every Book collected.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class SYOGKCsubInfogetter implements Runnable{
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;

	public static void main(String[] args){
		URL url = null;
		try{
			url = new URL("http://skygarden.shogakukan.co.jp/skygarden/owa/solc_new?mm=0&type=c&seq=0&page=2");
		}catch(MalformedURLException me){
			JOptionPane.showMessageDialog(null,"アドレスエラー", "アドレスエラー",JOptionPane.ERROR_MESSAGE);
		}
		SortedMap<String,Book> m = Collections.synchronizedSortedMap(new TreeMap<String,Book>());
		StringBuffer ssb = new StringBuffer();
		Thread t = new Thread(new SYOGKCsubInfogetter(url ,m,ssb));
		t.start();
		try{
			t.join();
		}catch(InterruptedException ie){
			System.out.println(ie);
		}
		// After join, this thread sees every put the worker made, because join orders the worker's
		// actions before it.
		Set<String> tempSet = m.keySet();
			for(String temp:tempSet){
				Book b = m.get(temp);
				System.out.println(b.toString());
		}

	}

	public SYOGKCsubInfogetter(URL url,SortedMap<String,Book> map,StringBuffer sb){
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	public void run(){
		BufferedReader reader = null;
		try{
			URLConnection connection = url.openConnection();
			connection.connect();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"shift_jis"));
			String line;
			String author = null;
			String title = null;
			String price = null;
			String date = null;
			String label = null;
			// flag tells which cell of the current book comes next. Each state reacts only to
			// lines with its expected class, so the lines in between are ignored. States 1 and 2
			// share one class, and so do 3 and 4, so only the state tells them apart.
			int flag = 0;
			int offset = 0;
			int offset2 = 0;
			while((line=reader.readLine())!=null){
				// The end marker of the twentieth row stops reading, which matches the 20 rows per
				// page that SYOGKCInfogetter uses to count pages.
				if(line.indexOf("<!-- 20列目終了 -->")!=-1)
					break;
				if(flag==0 && line.indexOf("<td class=\"SearchResultText03 middle\">")!=-1){
					offset = line.indexOf(">");
					offset2 = line.lastIndexOf("</td>");
					label = line.substring(offset+1,offset2);
					flag++;
				}else if(flag==1 && line.indexOf("<td class=\"SearchResultText04 middle\">")!=-1){
					// A linked cell's text runs from after the second '>' to the last </a>. If
					// there is no </a>, the text between the cell's own tag and </td> is used.
					offset = line.indexOf(">",line.indexOf(">")+1);
					offset2 = line.lastIndexOf("</a>");
					if(offset2<0){
						offset = line.indexOf(">");
						offset2 = line.lastIndexOf("</td>");
					}
					title = line.substring(offset+1,offset2);
					flag++;
				}else if(flag==2 && line.indexOf("<td class=\"SearchResultText04 middle\">")!=-1){
					offset = line.indexOf(">",line.indexOf(">")+1);
					offset2 = line.lastIndexOf("</a>");
					if(offset2<0){
						offset = line.indexOf(">");
						offset2 = line.lastIndexOf("</td>");
					}
					author = line.substring(offset+1,offset2);
					// Slashes between names become '・', so "A/B" becomes "A・B".
					author = author.replaceAll("/","・");
					flag++;
				}else if(flag==3 && line.indexOf("<td class=\"SearchResultText05 middle\">")!=-1){
					offset = line.indexOf(">");
					offset2 = line.lastIndexOf("</td>");
					price = line.substring(offset+1,offset2);
					// Spaces, the first '￥' and commas are removed, so "￥ 1,200" becomes "1200".
					price = price.replaceAll(" ","").replaceFirst("￥","").replaceAll(",","");
					flag++;
				}else if(flag==4 && line.indexOf("<td class=\"SearchResultText05 middle\">")!=-1){
					// The date is everything after the first '/' on the line, up to the last
					// </td>.
					offset = line.indexOf("/");
					offset2 = line.lastIndexOf("</td>");
					date = line.substring(offset+1,offset2);
					// A later row with the same title overwrites the earlier one. Setting flag to
					// 0 starts the search for the next label cell.
					map.put(title,new Book(title,"小学館",label,author,date,price));
					flag=0;
				}
			}
		}catch(Exception e){
			// The error is printed and the class name is recorded. Entries stored before the
			// failure stay in the map.
			System.out.println(e);
			sb.append(this.getClass().getName()+"・");
		}finally{
			// 途中で例外が起きても閉じる
			try{
				if(reader!=null) reader.close();
			}catch(IOException ioe){
			}
		}
	}
}
