/*
 * Scrapes a UTF-8 calendar-style page into Book entries whose label and price are both "-". There
 * is no state counter: each day cell sets the date, and every comic line read after it uses that
 * date until the next day cell. Any failure appends the class name and "・" to the buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;

public class HUTInfogetter implements Runnable {
	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public HUTInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	public void run() {
		BufferedReader br = null;
		try {
			URLConnection con = url.openConnection();
			con.connect();
			br = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "utf-8"));
			String line = null;
			Date d=new Date();            //インスタンス取得
			// The month comes from the system clock at run time as two digits, such as "03", and
			// only the day number comes from the page.
			SimpleDateFormat sdf=new SimpleDateFormat("MM"); //日付を文字型に変換する際の書式を指定
			String month=sdf.format(d);   //日付を文字型に変換

			String author = null;
			String title = null;
			String date = null;
			int beg = 0;
			int end = 0;
			while ((line = br.readLine()) != null) {
				if (line.indexOf("class=weekday") != -1 || line.indexOf("class=saturday") != -1 || line.indexOf("class=sunday") != -1) {
					beg = line.indexOf(">");
					end = line.indexOf("日");
					// With the month "10", the cell "<td class=weekday>5日" gives "10/5".
					date = month + "/" + line.substring(beg+1, end).trim();
				}
				if ((beg = line.indexOf("alt =\"コミック\">")) != -1) {
					// The title starts after the first ";" following the alt marker and runs to
					// the next "<", and any "&nbsp;" left in it is removed.
					beg = line.indexOf(";", beg);
					end = line.indexOf("<", beg);
					title = line.substring(beg + 1, end);
					title = title.replaceAll("&nbsp;", "");

					beg = line.indexOf("class=\"auther\">");
					beg = line.indexOf(">", beg);
					end = line.indexOf("<", beg);
					author = line.substring(beg + 1, end);
					author = author.replaceAll("&nbsp;", "").trim();
					// "A(著) B(著)" becomes "A B", then "著者：A B", and finally "著者：A・著者：B".
					author = author.replaceAll("\\(著\\)", "");
					author = "著者："+author;
					author = author.replaceAll(" ", "・著者：");

					// Keyed by title, so a later line with an equal title overwrites the earlier
					// one.
					map.put(title, new Book(title, "双葉社", "-", author, date,"-"));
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
