/*
 * Scrapes a Shift_JIS release-schedule page into Book entries, one per listed item, keyed by
 * title. run() reads the page line by line, and flag acts as a state counter: a table heading
 * opens a block, then the date, title, label, author and price lines are taken in that order, and
 * each price line stores a Book. Two tables are read, and the second closing tbody ends the loop.
 * Any exception stops parsing and appends the class name plus "・" to the buffer, while the map
 * keeps whatever was stored before the failure.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class EBInfogetter implements Runnable {
	private URL url;
	/**
	 * Keyed by title, so a later entry with an equal title replaces the earlier one.
	 */
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public EBInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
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
					con.getInputStream(), "shift_jis"));
			String line = null;
			String date = null;
			String title = null;
			String label = null;
			String author = null;
			String price = null;
			int	beg = 0;
			int end	= 0;
			// The flag states are 0 for waiting for a table, 1 for a date th, 2 for a title, 3 for
			// a label, 4 for an author, 5 for a price marker, 6 for one skipped line and 7 for the
			// price value.
			int flag = 0;
			// Stays false through the first table and becomes true at its closing tbody.
			boolean isb = false;

			while ((line = br.readLine()) != null) {
				// テーブルの終わり
				if (flag > 0 && line.indexOf("</tbody>") != -1) {
					if (isb) { // 配本スケジュールの終わり
						break;
					} else { // 文庫本リスト
						isb = true;
						flag = 0;
					}
				}
				// インデックス
				if (flag == 0
						&& ((line.indexOf("<table summary=\"コミックス発売予定一覧\">") != -1) || (line
								.indexOf("文庫の発売予定一覧") != -1))) {
					flag++;
				} else if (flag == 1 && line.indexOf("<th>") != -1) {
					// 発売日 例　2011-10-10
					beg = line.indexOf(">");
					end = line.lastIndexOf("<");
					// "<th>2011-10-10</th>" gives "2011-10-10", which splits into three parts, so
					// date becomes "10/10"; text without three parts is skipped and the state
					// stays at 1.
					String[] temp = line.substring(beg + 1, end).split("-");
					if (temp.length != 3) {
						continue;
					}
					date =  "".concat(temp[1]).concat("/").concat(temp[2]);
					flag++;
				} else if (flag == 2 && line.indexOf("<a href") != -1) {
					// タイトル
					beg = line.indexOf(">");
					end = line.lastIndexOf("<");
					title = line.substring(beg + 1, end);
					flag++;
				} else if (flag == 3 && line.indexOf("label") != -1) {
					// レーベル
					beg = line.indexOf(">");
					end = line.lastIndexOf("<");
					label = line.substring(beg + 1, end);
					flag++;
					// A label of "-" drops the entry, and the state goes back to waiting for the
					// next date.
					if (label.equals("-")) {
						flag = 1;
					}
				} else if (flag == 4 && line.indexOf("writer") != -1) {
					// 作者
					beg = line.indexOf(">");
					end = line.lastIndexOf("<");
					author = line.substring(beg + 1, end);
					// Full-width brackets are rewritten, so "A（著）／B（絵）" becomes "A著:・B絵:".
					author = author.replaceAll("（", "");
					author = author.replaceAll("）", ":");
					author = author.replaceAll("／", "・");
					flag++;
				} else if (flag == 5 && line.indexOf("price") != -1) {
					// 価格
					flag++;
				} else if (flag == 6) {
					flag++;
				} else if (flag == 7) {
					// The text before the first "円" is kept, so "600円（税込）" gives "600"; if there
					// is no "円", the whole trimmed line is kept.
					price = line.trim();
					String[] temp = price.split("円");
					price = temp[0];
					map.put(title, new Book(title, "エンターブレイン", label, author, date, price));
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
