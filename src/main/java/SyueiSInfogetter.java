/*
 * Reads one new-release listing page as Shift_JIS text, line by line, and turns each line that
 * holds a midashi04 table cell into a Book. Title, author, date and price are cut from successive
 * cells on that same line, the author and date text is reshaped, and the Book is stored in the
 * shared map under its title. Any exception ends the whole read and appends this class's name plus
 * "・" to the shared buffer, and the reader is closed in finally either way.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * 集英社 スーパーダッシュ文庫の新刊情報を取得するクラス
 */
public class SyueiSInfogetter implements Runnable{

	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public SyueiSInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb){
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	public void run(){
		BufferedReader br = null;
		try{
			URLConnection urlc = url.openConnection();	// コネクションの取得
			urlc.connect();	// コネクション確立
			br = new BufferedReader(new InputStreamReader(urlc.getInputStream(), "shift_jis"));
			String publisher = "集英社";	// 出版社
			String line;	// 1行ごとの文字列
			String label = "スーパーダッシュ文庫";	// ラベル名
			String title;	// 書籍名
			String author;	// 著者・イラストレーター名
			String date;	// 発売予定日
			String price;	// 値段
			int from = 0;					// 文字列を切り抜く始まり
			int end  = 0;					// 文字列を切り抜く終わり
			// All four fields must sit on one line; each search starts at the previous end, so the
			// cells are taken in order.
			while((line=br.readLine()) != null){
				if(line.indexOf("<TD class=\"midashi04\">") != -1){
					from = line.indexOf("<a href=");
					from = line.indexOf(">", from);
					end  = line.indexOf("</a>", from);
					// from points at the closing '>' of the link tag, so from+1 starts the title
					// text.
					title = line.substring(from+1, end);

					from = line.indexOf("<TD class=\"midashi04\">", end);
					from = line.indexOf(">", from);
					end  = line.indexOf("</TD>", from);
					author = line.substring(from+1, end);	// 著者・イラストレーター資料
					author = author.replaceAll("　", "");
					if(author.indexOf("・著") != -1){
						author = author.replaceFirst("・著", "");
						author = "著者：" + author;
					}
					if(author.indexOf("・画") != -1){
						author = author.replaceFirst("・画", "");
						author = author.replaceFirst("/", "/イラスト：");
					}
					if(author.indexOf("/") != -1){
						author = author.replaceAll("/", "・");
					}

					from = line.indexOf("<TD class=\"midashi04\">", end);
					// Starting after "年" drops the year, so "X年M月D日" becomes "M/D".
					from = line.indexOf("年", from);
					end  = line.indexOf("</TD>", from);
					date = line.substring(from+1, end);
					date = date.replaceFirst("月", "/");
					date = date.replaceFirst("日", "");

					from = line.indexOf("<TD class=\"midashi04\">", end);
					from = line.indexOf(">", from);
					// The price is the text before "円", without the yen sign.
					end  = line.indexOf("円", from);
					price = line.substring(from+1, end);	// 値段

					// A second entry with the same title replaces the first one.
					map.put(title, new Book(title, publisher, label, author, date, price));
				}
			}
		}catch(Exception e){
			// A line lacking an expected marker makes indexOf return -1 and substring throw, which
			// lands here and stops the remaining lines.
			sb.append(this.getClass().getName() + "・");
		}finally{
			// 途中で例外が起きても閉じる
			try{
				if(br!=null) br.close();
			}catch(IOException ioe){
			}
		}
	}
}
