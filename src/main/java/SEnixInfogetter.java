/*
 * Scrapes one month's new-release page and puts a Book for each entry with an accepted label into
 * a shared sorted map keyed by title. The constructor builds the page URL from a base URL plus the
 * current year and month. run() then reads the page line by line as Shift_JIS and drives a small
 * state machine through fixed line positions inside the release table. Failures are not thrown but
 * recorded as text in the shared StringBuffer, each followed by a '・' separator.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;

public class SEnixInfogetter implements Runnable{
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;


	public SEnixInfogetter(URL url,SortedMap<String,Book> map,StringBuffer sb){
		this.sb = sb;
		Date date = new Date();
		// yyMM gives four digits, two for the year and two for the month, and these are placed
		// before release.html on the end of the base URL.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyMM");
		String temp = sdf1.format(date);
		// If the concatenated URL is malformed, url stays null and run() fails at openConnection,
		// which its catch-all records.
		this.url = null;
		try{
			//今月分のページのURLを作る
			this.url = new URL(url.toString().concat(temp+"release.html"));
		}catch(MalformedURLException mfue){
			sb.append(mfue+"・");
		}
		this.map = map;
	}

	public void run(){
		BufferedReader reader = null;
		try{

			URLConnection connection = url.openConnection();

			connection.connect();

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"shift_jis"));

			String line;
			String date = null;
			String label = null;
			String title = null;
			String author = null;
			String price = null;
			String[] labelArray = {"ガンガンコミックスJOKER","ヤングガンガンコミックス","ガンガンコミックス","ガンガンコミックスDX","ガンガンコミックスONLINE","Gファンタジーコミックス","ガンガンノベルズ"};
			// flag is the parser state: 0 before the table, 1 waiting for a book row, 2 skips one
			// line, 3 reads the date, 4 the label, 5 the title, 6 the author, 7 skips a line, 8
			// reads the price. It returns to 1 after each stored book or rejected label.
			int flag = 0;
			int offset = 0;
			int offset2 = 0;
			String[] temp;

			while((line=reader.readLine())!=null){
				if(flag>0 && line.indexOf("</table>")!=-1)//ブック情報区画を過ぎると終了
					break;
				if(flag==0 && line.indexOf("<tr align=\"center\">")!=-1)//ブック情報区画開始
					flag++;
				else if(flag==1 && line.indexOf("<tr align=\"center\">")!=-1)//日付行開始
					flag++;
				else if(flag==2)//画像等表示区画の始まり
					flag++;
				else if(flag==3){//日付行
					offset = line.indexOf("<p>");
					offset2 = line.lastIndexOf("</p>");
					// The date is the text between the first <p> and the last </p>. Splitting on
					// dots keeps parts 1 and 2, so a three-part value such as y.m.d becomes m/d.
					date = line.substring(offset+3,offset2);
					temp = date.split("\\.");
					date = temp[1]+"/"+temp[2];
					flag++;
				}else if(flag==4){//ラベル名
					offset = line.indexOf(">");
					offset2 = line.lastIndexOf("<");
					label = line.substring(offset+1,offset2);
					flag = 1;//対象外のラベルなら次のブックまで読み飛ばす
					for(int i=0;i<labelArray.length;i++)
						if(label.equals(labelArray[i])){
							flag=5;
							break;
						}
				}else if(flag==5){//タイトル
					// The title text begins after the first '>' that follows <font. Any <br />
					// breaks inside it are removed by splitting on them and joining the pieces
					// with no separator.
					int temp2 = line.indexOf("<font");
					offset = line.indexOf(">",temp2);
					offset2 = line.lastIndexOf("<");
					title = line.substring(offset+1,offset2);
					temp = title.split("<br />");
					title = "";
					for(int i=0;i<temp.length;i++)
						title = title.concat(temp[i]);
					flag++;
				}
				else if(flag==6){//著者等

					offset = line.indexOf(">");
					offset2 = line.lastIndexOf("<");
					author = line.substring(offset+1,offset2);
					temp = author.split("<br />");
					author = "";
					for(int i=0;i<temp.length;i++){
						author = author.concat(temp[i]);
						// Pieces split at <br /> get a '・' between them unless the text so far
						// already ends in one, so "A<br />B" becomes "A・B", and the last piece
						// gets no trailing separator.
						if(i!=temp.length-1 && !author.endsWith("・"))
							author = author.concat("・");
					}
					flag++;
				}else if(flag==7)//読み飛ばす行
					flag++;
				else if(flag==8){//価格
					offset = line.indexOf(">");
					offset2 = line.lastIndexOf("<");
					price = line.substring(offset+1,offset2);
					// Commas are removed and then the first character is dropped, so "￥1,200"
					// becomes "1200".
					temp = price.split(",");
					price = "";
					for(int i=0;i<temp.length;i++)
						price = price.concat(temp[i]);
					price = price.substring(1,price.length());//前部分の￥を取り除く操作

					// The publisher name is fixed for every book this class stores.
					map.put(title,new Book(title,"スクウェア・エニックス",label,author,date,price));//タイトルをキーとする形でマップに放り込み

					flag = 1;//次のブックへ
				}

			}


		}catch(Exception e){
			// Any failure ends parsing but keeps the entries already put in the map. Only the
			// class name is recorded.
			sb.append(this.getClass().getName()+"・");
		}finally{
			// 途中で例外が起きても閉じる
			try{
				if(reader!=null) reader.close();
			}catch(IOException ioe){
			}
		}
	}
}
