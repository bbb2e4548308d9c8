/*
 * Fetches a release calendar page from the URL as UTF-8 and adds a Book for each title listed
 * under a recognised label to the caller's sorted map, keyed by title, so a repeated title
 * overwrites the earlier entry. Lines are read in one pass: a calendarT line opens the region, and
 * the first </table> after it ends reading. Any exception stops the run and appends the class name
 * plus the "・" separator to the shared error buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * AMWの新刊情報取得スレッド
 */
public class AMWInfogetter implements Runnable {
		
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;
	
	public AMWInfogetter(URL url, SortedMap<String,Book> map,
			StringBuffer sb){
		this.url=url;
		this.map=map;
		this.sb=sb;
	}
		
	/**
	 * 新刊情報取得メソッド
	 */
	public void run(){
		BufferedReader br=null;
		try {
			URLConnection urlconnection=url.openConnection();
			urlconnection.connect();
			br=new BufferedReader(new InputStreamReader(
					urlconnection.getInputStream(),"utf-8"));
			String s;
			boolean newinfoflag=false;
			boolean labelflag=false;
			String title=null;
			String label=null;
			String date=null;
			int temp=0;
			int temp2=0;
			// A title section opens only when a th2 header's text equals one of these exactly.
			String[] labelArray={
					"魔法のiらんどの単行本","魔法のiらんど文庫",
					"メディアワークス文庫","シルフコミックス",
					"電撃コミックス","つばさ文庫",
					"電撃ジャパンコミックス","電撃文庫","B-PRINCE文庫"
			};
			while((s=br.readLine())!=null){
				if(s.indexOf("calendarT")!=-1){
					newinfoflag=true;
				}
				if(newinfoflag){
					if(s.indexOf("</table>")!=-1){
						break;
					}
				}
				if(newinfoflag){
					if((temp=s.indexOf("th1"))!=-1){
						temp2=s.indexOf(">",temp);
						temp=s.lastIndexOf("<");
						// Takes the text between the first '>' after the marker and the line's
						// last '<', so <td class="th1">3/10</td> gives 3/10.
						date=s.substring(temp2+1, temp);
					}else if((temp=s.indexOf("th2"))!=-1){
						temp2=s.indexOf(">",temp);
						temp=s.lastIndexOf("<");
						label=s.substring(temp2+1, temp);
						for(int i=0;i<labelArray.length;i++){
							if(label.equals(labelArray[i])){
								labelflag=true;
								break;
							}
						}
					}
					if(labelflag){
						if(s.indexOf("</ul>")!=-1){
							labelflag=false;
						}
					}
					if(labelflag){
						if((temp=s.indexOf("li"))!=-1){
							temp2=s.indexOf(">",temp);
							temp=s.lastIndexOf("<");
							title=s.substring(temp2+1, temp);
							title=title.replaceAll("&#39;","'");
							map.put(title,
									new Book(title,"アスキー・メディアワークス",
											label,date));
						}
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
