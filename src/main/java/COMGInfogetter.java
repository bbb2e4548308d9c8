/*
 * Parses a UTF-8 comics page from the URL into Books keyed by title in the caller's map. A
 * five-state flag reads the title, then the author, waits for the prices marker, and then takes
 * the next two lines unconditionally as price and date. Any exception, such as a price line
 * without "円", stops the run and appends the class name and "・" to the error buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * MFコミックジーンの新刊情報取得スレッド
 */
public class COMGInfogetter implements Runnable {
		
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;
	
	public COMGInfogetter(URL url, SortedMap<String,Book> map,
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
					urlconnection.getInputStream(),"utf-8"));
			String s;
			String author=null;
			String title=null;
			String price=null;
			String date=null;
			int flag=0;
			int temp=0;
			int temp2=0;
			while((s=br.readLine())!=null){
				if(flag==0){
					if(s.indexOf("\"title\">")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("</p>");
						title=s.substring(temp+1, temp2);
						flag++;
					}
				}else if(flag==1){
					if(s.indexOf("\"auth\">")!=-1){
						temp=s.indexOf(">");
						temp2=s.lastIndexOf("</p>");
						author=s.substring(temp+1, temp2);
						flag++;
					}
				}else if(flag==2){
					if(s.indexOf("\"prices\">")!=-1){
						flag++;
					}
				}else if(flag==3){
					temp2=s.indexOf("円");
					price=s.substring(0, temp2).trim();
					flag++;
				}else if(flag==4){
					temp=s.indexOf("年");
					temp2=s.indexOf("日");
					// Takes the text between the year and day characters and turns the first month
					// character into '/', so "X年4月9日" becomes 4/9.
					date=s.substring(temp+1, temp2);
					date=date.replaceFirst("月", "/");
					map.put(title,
							new Book(title,"メディアファクトリー","MFコミックス",
									author,date,price));
					flag=0;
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
