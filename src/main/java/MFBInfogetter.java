/*
 * Downloads a UTF-8 page and reads it line by line, using flag as a state counter. It takes the
 * title, writer, illustrator, price and release date from fixed positions, in that order. Each
 * book is stored in the shared map as a Book keyed by title, with a fixed label. Any exception
 * ends the page and appends the class name and "・" to sb.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * メディアファクトリー書籍情報を取得するクラス
 *
 */
public class MFBInfogetter implements Runnable {

	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;


	public MFBInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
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
					connection.getInputStream(), "utf-8"));

			String line;
			String author = null;
			String title = null;
			String price = null;
			String date = null;

			//変数フラグ
			int flag = 0;
			//インデックス用変数
			int index=0;
			int index2 =0;

			while ((line = reader.readLine()) != null) {
				//読み取り停止条件
				if (line.indexOf("<!-- 新刊詳細 END -->")!=-1) break;

				//タイトル部分
				if(flag==0){
					index = line.indexOf("<div class=\"detail_title\">");
					if(index!=-1){
						//タイトル抜き出し
						index = line.indexOf("<H3>");
						index = line.indexOf(">",index);
						index2 = line.lastIndexOf("</H3>");
						title = line.substring(index+1,index2);
						flag++;
						continue;
					}
				}
				//作者判別部分
				if(flag==1){
					index=line.indexOf("class=\"a_author\">");
					if(index!=-1){
						//作者抜き出し(著者)
						index=line.indexOf(">",index);
						index2=line.indexOf("</a>",index);
						// The first a_author link is the writer and the second, read in state 2,
						// is the illustrator, so each book needs both before its price is read.
						author="著者:"+line.substring(index+1,index2);
						flag++;
						continue;
					}
				}
				if(flag==2){
					index=line.indexOf("class=\"a_author\">");
					if(index!=-1){
						//作者抜き出し(イラストレーター)
						index=line.indexOf(">",index);
						index2=line.indexOf("</a>",index);
						author=author+"・イラスト:"+line.substring(index+1,index2);
						flag++;
						continue;
					}
				}
				//定価の直前行に来た場合
				if(flag==3){
					index=line.indexOf("<div class=\"detail_authour\">");
					if(index!=-1){
						flag++;
						continue;
					}
				}
				//価格切り出し
				if(flag==4){
					// The price is on the line right after the marker, between the first ")" and
					// the next 円, so "定価(税込)630円" gives "630".
					index=line.indexOf(")");
					index2=line.indexOf("円",index);
					price=line.substring(index+1,index2);
					flag++;
					continue;
				}
				//発売日切り出し
				if(flag==5){
					index=line.indexOf("年");
					index2=line.lastIndexOf("日");
					// The date is on the following line, from the first 年 to the last 日, with 月
					// turned into "/", so "2012年3月25日" gives "3/25".
					date=line.substring(index+1,index2);
					date=date.replaceFirst("月", "/");

					//書籍追加
					map.put(title, new Book(title, "メディアファクトリー", "MF文庫J", author, date, price));

					//フラグリセット
					flag=0;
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
