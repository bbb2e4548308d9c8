/*
 * Scrapes an EUC-JP listing into Book entries. Each h2 line, in any state, sets the current label,
 * and two section names map to fixed labels. For each entry, flag moves from 0, where it waits for
 * an h3 title, to 1 and 2, where credit lines are collected; after a br line it goes to 4, which
 * skips one line, then to 5 for the price and 6 for the date, where the Book is stored and flag
 * resets to 0. Any failure appends the class name and "・" to the buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class ItijinInfogetter implements Runnable {
	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public ItijinInfogetter(URL url, SortedMap<String, Book> map,
			StringBuffer sb) {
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
					con.getInputStream(), "euc-jp"));
			String line = null;
			String author = "";
			String title = null;
			String label = null;
			String price = null;
			String date = null;
			int flag = 0;
			int end = 0;
			int beg = 0;

			while ((line = br.readLine()) != null) {
				if (line.indexOf("<h2>") != -1) {
					// レーベル
					beg = line.indexOf(">");
					end = line.lastIndexOf("</h2>");
					label = line.substring(beg + 1, end);
					// Any other h2 text is used as the label unchanged.
					if (label.equals("ノベル")) {
						label = "一迅社文庫";
					} else if (label.equals("書籍")) {
						label = "-";
					}
				}
				if (flag == 0 && ((beg = line.indexOf("<h3>")) != -1)) {
					// タイトル
					beg = line.indexOf(">", beg);
					beg = line.indexOf(">", beg + 1);
					end = line.lastIndexOf("</a>");
					title = line.substring(beg + 1, end);
					title = title.replaceAll("&amp;", "&");
					flag++;
				} else if ((flag == 1 || flag == 2)
						&& ((beg = line.indexOf("<nobr>")) != -1)) {
					// 作者、絵師の抽出
					beg = line.indexOf(">", beg);
					end = line.indexOf("<", beg);
					String temp = line.substring(beg + 1, end);
					// The first nobr text is the role prefix, which is normalized here; any other
					// text is kept as it is.
					if (temp.equals("作 : ")) {
						temp = "作者:";
					} else if (temp.equals("絵 : ")) {
						temp = "イラスト:";
					} else if (temp.equals("原作 : ")) {
						temp = "原作:";
					}
					// State 2 means a credit has already been appended, so a "・" separator goes
					// first.
					if (flag == 2) {
						temp = "・" + temp;
					}
					author = author.concat(temp);
					// The name is the text between the last ">" and the last "<"; a name such as
					// "B・編" is cut at the line's last "・", leaving "B".
					end = line.lastIndexOf("<");
					beg = line.lastIndexOf(">", end);
					temp = line.substring(beg + 1, end);
					if (temp.endsWith("・編")) {
						end = line.lastIndexOf("・");
						temp = line.substring(beg + 1, end);
					}
					author = author.concat(temp);
					flag = 2;
				} else if ((flag == 2 || flag == 3)
						&& line.indexOf("<br>") != -1) {
					flag = 4;
				} else if (flag == 4) {
					flag++;
				} else if (flag == 5) {
					// 価格
					beg = line.indexOf("判 ");
					end = line.lastIndexOf("円");
					price = line.substring(beg + 2, end);
					price = price.replaceAll(",", "");
					flag++;
				} else if (flag == 6) {
					// 発売日
					beg = line.indexOf("年");
					end = line.lastIndexOf("日");
					date = line.substring(beg + 1, end);
					// "2011年10月20日" gives "10月20", which becomes "10/20".
					date = date.replaceFirst("月", "/");
					map.put(title, new Book(title, "一迅社", label, author, date,
							price));
					// Cleared because the credits are accumulated by concat.
					author = "";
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
