/*
 * Downloads a Shift_JIS page and reads it line by line, using flag as a state counter. State 0
 * finds a label, 1 the title, 2 to 5 collect one or more author lines, 6 the date, and 7 and 8 the
 * price. The Book is then stored in the shared map keyed by title, and the cycle restarts at 0.
 * Any exception ends the page and appends the class name and "・" to sb.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * 講談社コミック書籍情報を取得するクラス
 *
 */
public class KDNCInfogetter implements Runnable {

	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public KDNCInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	@Override
	public void run() {
		BufferedReader reader = null;
		try {
			URLConnection connection = url.openConnection();
			connection.connect();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "shift_jis"));

			String line;
			String author = null;
			String label = "";
			String price = null;
			String title = null;
			String date = null;
			String t = "";

			String[] labelArray={"イブニングＫＣ","モーニングＫＣ","少年マガジンＫＣ","月刊マガジンＫＣ","ＫＣデラックス","プレミアムＫＣ","講談社プラチナコミックス","別冊フレンドＫＣ","ＢＥ　ＬＯＶＥ　ＫＣ","ワイドＫＣ","ＫＩＳＳＫＣ","デザートＫＣ","ヤンマガＫＣスペシャル","シリウスＫＣ","アフタヌーンＫＣ","ＫＣｘ（ＡＲＩＡＮＡ）","ＫＣｘ（ＩＴＡＮ）","なかよしＫＣ","ライバルＫＣ"};
			//変数フラグ
			int flag = 0;
			//インデックス用変数
			int index=0;
			int index2 =0;

			while ((line = reader.readLine()) != null) {
				//読み取り停止条件
				if (flag>=0 && line.indexOf("<!--Footer　フッター 開始-->")!=-1) break;

				//レーベル判定部分
				if(flag==0){
					index = line.indexOf("<font size=\"2\"><b>");
					if(index!=-1){
						// Every entry is tested, and each match increments flag, so the last match
						// in array order becomes label. With no match, flag stays 0 and label
						// keeps its previous value.
						for(int i=0;i<labelArray.length;i++){
							index=line.indexOf(labelArray[i]);
							if(index!=-1){
								label=labelArray[i];
								flag++;
							}
						}
						continue;
					}
				}
				//タイトル部分
				if(flag==1){
					index = line.indexOf("<font size=\"3\">");
					if(index!=-1){
						//タイトルのみ切り出し
						index = line.indexOf(">",line.indexOf("<a href="));
						index2 = line.indexOf("</a>",index);
						// The title is the link text, from the ">" after "<a href=" to the next
						// "</a>".
						title = line.substring(index+1, index2);
						flag++;
					}
					continue;
				}
				//作者部分
				if(flag==2){
					index = line.indexOf("<font size=\"2\">");
					if(index!=-1){
						flag+=1;
						continue;
					}
				} else if(flag==3){
					//次の行へ
					flag++;
					continue;
				} else if(flag==4){
					//作者行取り出し完了した場合
					if(line.indexOf("</font>")!=-1){
						// A closing font tag ends the author block, and flag moves by two to state
						// 6, the date state.
						author = t;
						//作者初期化
						t="";
						flag++;
						flag++;
						continue;
					}
					//作者行取り出し中の場合
					index = line.indexOf("<b>");
					if(index!=-1){
						//作者名取り出し
						if(!t.equals("")){
							t = t.concat("・");
						}
						// Each author entry is the trimmed text before "<b>" followed directly by
						// the link text, and "・" joins it to earlier entries.
						t=t.concat(line.substring(0, index).trim());
						index = line.indexOf(">",line.indexOf("<a href="));
						index2 = line.indexOf("</a>",index);
						t = t.concat(line.substring(index+1, index2));
						// States 5 and 3 each skip one line, so after an author line the fourth
						// following line is the next one state 4 inspects.
						flag+=1;
					}
					continue;
				} else if(flag==5){
					//次の作者行へ
					flag=3;
					continue;
				}
				//発売日部分
				if(flag==6){
					index = line.indexOf("<font size=\"2\">");
					if(index!=-1){
						index=line.indexOf("<b>");
						index = line.indexOf("年",index);
						index2 = line.indexOf("日",index);
						// For example, "<b>2012年3月5日" gives "3月5" and then "3/5"; the year is
						// dropped.
						date = line.substring(index+1, index2);
						date = date.replaceFirst("月", "/");
						flag++;
					}
					continue;
				} else if(flag==7){
					//次の項目へ
					if(line.indexOf("<font size=\"2\">")!=-1){
						// This font line only advances the state; the price comes from the next
						// line with the same tag.
						flag++;
					}
					continue;
				} else if(flag==8){
					//定価部分
					if(line.indexOf("<font size=\"2\">")!=-1){
						index=line.indexOf("<b>");
						index2=line.indexOf("円",index);
						price=line.substring(index+3, index2);
						//リストに追加
						map.put(title, new Book(title, "講談社", label, author, date, price));
						flag=0;
					}
					continue;
				}
			}
		} catch (Exception e) {
			sb.append(getClass().getName()+"・");
		} finally {
			// 途中で例外が起きても閉じる
			try {
				if (reader != null) reader.close();
			} catch (IOException ioe) {
			}
		}
	}
}
