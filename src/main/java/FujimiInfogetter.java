/*
 * Scrapes a UTF-8 listing page into Book entries that share one fixed label and publisher. run()
 * reads lines until the footer div, and each section marker line adds one to flag. A j12 font line
 * then gives the title and a second one opens a credit block, whose lines are collected until
 * "</font>". Release-date and price lines follow, and the price line stores the Book keyed by
 * title and returns to state 1 for the next title in the section. Any failure appends the class
 * name and "・" to the buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class FujimiInfogetter implements Runnable {
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;

	public FujimiInfogetter(URL url,SortedMap<String,Book> map,StringBuffer sb){
		this.url = url;
		this.map = map;
		this.sb  = sb;
	}
	
	public void run() {
		BufferedReader br = null;
		try {
			URLConnection con = url.openConnection();
			con.connect();
			br = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
			String line = null;
			String author = "";
			String price = null;
			String title = null;
			String date = null;
			String label = "ドラゴンコミックスエイジ";
			// The flag states are 1 for a title, 2 for the credit opener, 3 for collecting
			// credits, 4 for a date and 5 for a price; the marker check matches in any state.
			int flag = 0;
			int beg = 0;
			int end = 0;
			
			while((line = br.readLine()) != null){
				if (line.indexOf("<div id=\"footer\">") != -1) {
					break;
				}else if(flag >= 0 && ((beg = line.indexOf("●ドラゴンコミックスエイジ")) != -1)){
					flag++;
				}else if(flag == 1 && ((beg = line.indexOf("<font class=\"j12\"")) != -1)){
					// The title lies between the "<b>" after the font tag and the last "</b>", and
					// +3 skips the "<b>" itself.
					beg = line.indexOf("<b>", beg);
					end = line.lastIndexOf("</b>");
					title = line.substring(beg+3, end);
					title = title.trim();
					flag++;
				}else if(flag == 2 && line.indexOf("<font class=\"j12\"") != -1){
					flag++;
				}else if(flag == 3 && line.indexOf("</font>") != -1){
					flag++;
				}else if(flag == 3){
					String temp = line.trim();
					temp = temp.replaceAll("<br>", "");
					// Abbreviated roles are spelled out, so the credit lines "作:A<br>" and
					// "画:B<br>" give the author "原作:A・作画:B".
					temp = temp.replaceAll("著:", "著者:");
					temp = temp.replaceAll("作:", "原作:");
					temp = temp.replaceAll("案:", "原案:");
					temp = temp.replaceAll("キャラ原:", "キャラクター原案:");
					temp = temp.replaceAll("画:", "作画:");
					temp = temp.replaceAll("キャラデザ:", "キャラクターデザイン:");
					temp = temp.replaceAll("監:", "監修:");
					temp = temp.replaceAll("脚:", "脚本:");
					temp = temp.replaceAll("シ:", "シナリオ:");
					if(author.equals("")){
						author = author.concat(temp);
					}else{
						author = author.concat("・" + temp);
					}
				}else if(flag == 4 && line.indexOf("発売日") != -1){
					// "発売日：2011年 10月 25日" gives the month "10" and the day "25", taken up to the
					// last "日", so date becomes "10/25".
					beg = line.indexOf("年");
					end = line.indexOf("月");
					date = line.substring(beg + 1, end);
					date = date.trim();
					beg = line.lastIndexOf("日");
					String temp = line.substring(end + 1, beg);
					temp = temp.trim();
					date = date + "/" + temp;
					flag++;
				}else if(flag == 5 && line.indexOf("定価") != -1){
					// "定価：630円" gives "630", the text between the full-width colon and the last
					// "円".
					beg = line.indexOf("：");
					end = line.lastIndexOf("円");
					price = line.substring(beg + 1, end);
					map.put(title, new Book(title, "富士見書房", label, author, date, price));
					// Cleared so that credits don't carry over into the next entry.
					author = "";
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
