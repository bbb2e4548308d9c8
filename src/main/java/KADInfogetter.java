/*
 * Downloads an EUC-JP page and reads it line by line, using flag as a state counter. A label image
 * sets the label and moves to state 1. The title, author, release date and price are then each
 * taken from their own marker line, in that order. The price line stores a Book keyed by title in
 * the shared map. Any exception stops reading the page and appends the class name and "・" to sb.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * 角川書店書籍情報を取得するクラス
 *
 */
public class KADInfogetter implements Runnable {

	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;

	public KADInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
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
					connection.getInputStream(), "euc_jp"));

			String line;
			String author = null;
			String label = null;
			String price = null;
			String title = null;
			String date = null;

			//変数フラグ
			int flag = 0;
			//インデックス用変数
			int index=0;
			int index2 =0;
			String[] labelArray={"角川スニーカー文庫","角川ルビー文庫","角川ビーンズ文庫","角川mini文庫","富士見ドラゴンブック","富士見ファンタジア文庫","富士見ミステリー文庫"};

			while ((line = reader.readLine()) != null) {
				//読み取り停止条件
				if (line.indexOf("<!-- /footer -->")!=-1) break;

				//レーベル判定部分
				if(flag>=0){
					index = line.indexOf("/image/ma_sb-bunko");
					if(index!=-1){
						//フラグリセット
						flag=0;
						//ジャンル部分切り出し
						index2 = line.indexOf(".gif",index);
						// The code is the text between the image prefix and ".gif", so
						// ".../ma_sb-bunko18.gif" gives "18", which selects the third labelArray
						// entry. Text that is not a number throws and ends the run.
						label=line.substring(index+"/image/ma_sb-bunko".length(),index2);
						//名称変換
						switch(Integer.parseInt(label)){
							case 16:
								label=labelArray[0];
								flag++;
								break;
							case 17:
								label=labelArray[1];
								flag++;
								break;
							case 18:
								label=labelArray[2];
								flag++;
								break;
							case 19:
								label=labelArray[3];
								flag++;
								break;
							case 20:
								label=labelArray[4];
								flag++;
								break;
							case 21:
								label=labelArray[5];
								flag++;
								break;
							case 22:
								label=labelArray[6];
								flag++;
								break;
							// An unknown code leaves flag at 0 and label as the raw digits, so no
							// books are stored until a known label image appears.
							default:
								break;
						}
						continue;
					}
				}
				//タイトル部分
				if(flag==1){
					index = line.indexOf("<font class=\"j12\"");
					if(index!=-1){
						//タイトルのみ切り出し
						index = line.indexOf("<b>",index);
						index2 = line.lastIndexOf("</b>");
						title=line.substring(index+3,index2);
						title=title.trim();
						flag++;
						continue;
					}
				}
				//著者部分
				if(flag==2){
					index = line.indexOf("<font class=\"j12\"");
					if(index!=-1){
						//著者のみ切り出し
						index = line.indexOf(">");
						// Author text runs from the first ">" on the line to the last "<br>"
						// before the last "</font>", and the breaks inside it become "・" below.
						index2 = line.lastIndexOf("<br>",line.lastIndexOf("</font>"));
						author=line.substring(index+1,index2);
						//文字変換
						author=author.replaceAll("<br>","・");
						author=author.replaceAll("著:","原作:");
						author=author.replaceAll("イ:","イラスト:");
						flag++;
						continue;
					}
				}
				//発売日部分
				if(flag==3){
					index = line.indexOf("発売日");
					if(index!=-1){
						//切り出し
						index = line.indexOf("年");
						index2 = line.indexOf("月");
						// The year is dropped: "2010年4月1日" gives "4" here and "1" from between 月
						// and the last 日, so date becomes "4/1".
						date=line.substring(index+1,index2);
						date = date.trim();
						index = line.lastIndexOf("日");
						String temp = line.substring(index2+1,index);
						temp =temp.trim();
						date+="/"+temp;
						flag++;
						continue;
					}
				}
				//定価部分
				if(flag==4){
					index = line.indexOf("定価");
					if(index!=-1){
						//定価切り出し
						index = line.indexOf("：");
						index2 = line.lastIndexOf("円");
						price=line.substring(index+1,index2);
						//リストに書籍搭載
						map.put(title, new Book(title, "角川書店", label, author, date, price));
						// Returns to the title state, so later books under the same label need no
						// new label image; a repeated title replaces the earlier map entry.
						flag=1;
					}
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
