/*
 * Scrapes a Shift_JIS page of one comic label into Book entries, three lines per entry. A
 * strong-tag line gives the title, the next line gives the authors, and the line after that holds
 * both the date and the price; the Book is then stored and the state returns to 0 for the next
 * strong tag. Reading stops at the contents-navigation comment, and any failure appends the class
 * name and "・" to the buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class HOUBCInfogetter implements Runnable {
	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public HOUBCInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	public void run() {
		BufferedReader br = null;
		try {
			URLConnection con = url.openConnection();
			con.connect();
			br = new BufferedReader(new InputStreamReader(con.getInputStream(), "shift_jis"));
			String line = null;
			String author = null;
			String title = null;
			String label = "まんがタイムＫＲコミックス";
			String price = null;
			String date = null;
			int flag = 0;
			int beg = 0;
			int end = 0;

			while ((line = br.readLine()) != null) {
				if (line.indexOf("<!-- Contents navigation -->") != -1) {
					break;
				} else if (flag == 0 && ((beg = line.indexOf("<strong>")) != -1)) {
					beg = line.indexOf(">", beg);
					end = line.lastIndexOf("</strong>");
					title = line.substring(beg+1, end).trim();
					// trim() leaves the full-width space U+3000 in place, so one trailing
					// full-width space is cut by hand.
					if(title.endsWith("　")){
						title = title.substring(0, title.length()-1);
					}
					flag++;
				} else if (flag == 1) {
					// 作者
					beg = line.indexOf(">");
					end = line.lastIndexOf("</p>");
					author = line.substring(beg+1, end).replaceAll(" ", "");
					flag++;
				} else if (flag == 2) {
					// "2011年10月27日 定価:600円" gives "10月27", which becomes the date "10/27", and +3
					// skips "定価:" to give the price "600".
					beg = line.indexOf("年");
					end = line.indexOf("日", beg);
					date = line.substring(beg+1, end).replaceFirst("月", "/");
					beg = line.indexOf("定価:");
					end = line.lastIndexOf("円");
					price = line.substring(beg+3, end);
					map.put(title, new Book(title, "芳文社", label, author,
							date, price));
					flag = 0;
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
