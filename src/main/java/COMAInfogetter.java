/*
 * Parses an EUC-JP comics list page from the URL into Books keyed by title in the caller's map. A
 * two-state flag pairs each title-and-author line with the next release-day line. That line
 * supplies date and price and completes the entry; title lines seen while waiting are skipped.
 * Reading stops at the list's end marker, and any exception appends the class name and "・" to the
 * error buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * MFコミックスの新刊情報取得スレッド
 */
public class COMAInfogetter implements Runnable {
		
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;
	
	public COMAInfogetter(URL url, SortedMap<String,Book> map,
			StringBuffer sb){
		this.url=url;
		this.map=map;
		this.sb=sb;
	}
	
	/**
	 * 新刊情報取得メソッド
	 */
	public void run() {
		BufferedReader br=null;
		try {
			URLConnection urlconnection=url.openConnection();
			urlconnection.connect();
			br=new BufferedReader(new InputStreamReader(
					urlconnection.getInputStream(),"euc_jp"));
			String s;
			String author=null;
			String title=null;
			String price=null;
			String date=null;
			int flag=0;
			int temp=0;
			int temp2=0;
			while((s=br.readLine())!=null){
				if(s.indexOf("<!-- comics list  Main end -->")!=-1){
					break;
				}
				if(flag==0){
					if((temp=s.indexOf("\"comicsListTitle\">"))!=-1){
						temp=s.indexOf(">",temp);
						temp2=s.indexOf("<span", temp);
						title=s.substring(temp+1, temp2);
						// Drops only the first occurrence of the label prefix, which is followed
						// by a full-width space.
						title=title.replaceFirst("MFコミックス　", "");
						title=title.replaceAll("&lt;", "<");
						title=title.replaceAll("&gt;",">");
						temp=s.indexOf(">", temp2);
						temp2=s.indexOf("</span>",temp);
						author=s.substring(temp+1, temp2);
						author=author.replaceAll("／", "・");
						author=author.replaceAll("：", ":");
						flag++;
					}
				}else if(flag==1){
					if(s.indexOf("\"comicsListReleaseDay\">")!=-1){
						temp=s.indexOf("/");
						temp2=s.indexOf("　",temp);
						// The date runs from after the line's first '/' to the next full-width
						// space, so text a/b/c followed by that space yields b/c.
						date=s.substring(temp+1, temp2);
						temp=s.indexOf("価", temp2);
						temp2=s.indexOf("円",temp);
						price=s.substring(temp+1, temp2);
						map.put(title,new Book(
								title,"メディアファクトリー","MFコミックス",
								author,date,price));
						flag=0;
					}
				}
			}
		} catch (Exception e) {
			sb.append(getClass().getName()+"・");
		} finally {
			// 途中で例外が起きても閉じる
			try {
				if (br != null) br.close();
			} catch (IOException ioe) {
			}
		}
	}
}
