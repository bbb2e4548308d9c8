/*
 * Scrapes an EUC-JP listing into Book entries using a five-argument Book constructor that takes no
 * label. Each section-image line adds one to flag. A j12 font line then gives the title, a second
 * j12 line gives the credits, and date and price lines follow; the price line stores the Book
 * keyed by title and returns flag to 1 for the next title. Reading stops at the footer comment,
 * and any failure appends the class name and "・" to the buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class KADCInfogetter implements Runnable {
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;

	public KADCInfogetter(URL url,SortedMap<String,Book> map,StringBuffer sb){
		this.url = url;
		this.map = map;
		this.sb  = sb;
	}
	
	public void run() {
		BufferedReader br = null;
		try {
			URLConnection con = url.openConnection();
			con.connect();
			br = new BufferedReader(new InputStreamReader(con.getInputStream(),"euc_jp"));
			String line = null;
			String author = null;
			String price = null;
			String title = null;
			String date = null;
			// The flag states are 1 for a title, 2 for credits, 3 for a date and 4 for a price;
			// the image-marker check matches in any state.
			int flag = 0;
			int end = 0;
			int beg = 0;
			
			while((line = br.readLine()) != null){
				// コミック単行本の終わり
				if (line.indexOf("<!-- /footer -->") != -1) {
					break;
				}else if(flag >= 0 && ((beg = line.indexOf("/image/ma_sb-comic11.gif")) != -1)){
					flag++;
				}else if(flag == 1 && ((beg = line.indexOf("<font class=\"j12\"")) != -1)){
					beg = line.indexOf("<b>", beg);
					end = line.lastIndexOf("</b>");
					title = line.substring(beg+3, end);
					title = title.trim();
					flag++;
				}else if(flag == 2 && line.indexOf("<font class=\"j12\"") != -1){
					// 作者
					beg = line.indexOf(">");
					// The credits end at the last "<br>" before the last "</font>", so
					// "…j12\">著:A<br>画:B<br></font>" gives "著:A<br>画:B"; if there is no such
					// "<br>", the author is empty.
					end = line.lastIndexOf("<br>",line.lastIndexOf("</font>"));
					if(end >= 0){
						author = line.substring(beg+1, end);
					}else{
						author = "";
					}
					author = author.replaceAll("<br>", "・");
					author = author.replaceAll("著:", "著者:");
					// "作:" is replaced before "画:", so the "作画:" it produces is not turned into
					// "原作画:"; the example above gives "著者:A・作画:B".
					author = author.replaceAll("作:", "原作:");
					author = author.replaceAll("案:", "原案:");	// 「キャラクター原案:」を置き換え直さないよう先に
					author = author.replaceAll("キャラ原:", "キャラクター原案:");
					author = author.replaceAll("画:", "作画:");
					author = author.replaceAll("キャラデザ:", "キャラクターデザイン:");
					author = author.replaceAll("監:", "監修:");
					author = author.replaceAll("脚:", "脚本:");
					author = author.replaceAll("シ:", "シナリオ:");
					flag++;
				}else if(flag == 3 && line.indexOf("発売日") != -1){
					// 日付
					beg = line.indexOf("年");
					end = line.indexOf("月");
					date = line.substring(beg+1, end);
					date = date.trim();
					beg = line.lastIndexOf("日");
					String temp = line.substring(end + 1, beg);
					temp = temp.trim();
					date = date + "/" + temp;
					flag++;
				}else if(flag == 4 && line.indexOf("定価") != -1){
					// 価格
					beg = line.indexOf("：");
					end = line.lastIndexOf("円");
					// "定価：630円" gives "630", the text between the full-width colon and the last
					// "円".
					price = line.substring(beg+1, end);
					
					map.put(title, new Book(title, "角川書店", author, date, price));
					// Returns to waiting for the next title within the same section.
					flag = 1;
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
