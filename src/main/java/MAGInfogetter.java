/*
 * Downloads a UTF-8 page and reads it line by line, using flag as a state counter. One of three
 * anchors opens a label section, and the section's name is the next line. Each title line,
 * optional author line and data line then make a Book keyed by title in the shared map. A label
 * end marker resets the state to 0, and any exception ends the page and appends the class name and
 * "・" to sb.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

/**
 * マッグガーデン書籍情報を取得するクラス
 *
 */
public class MAGInfogetter implements Runnable {

	private URL url;
	private SortedMap<String, Book> map;
	private StringBuffer sb;


	public MAGInfogetter(URL url, SortedMap<String, Book> map, StringBuffer sb) {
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
			String title = null;
			String author = null;
			String date = null;
			String price = null;
			String label = null;

			//変数フラグ
			int flag = 0;
			//インデックス用変数
			int index=0;
			int index2 =0;

			String[] temp;

			while ((line = reader.readLine()) != null) {
				//読み取り停止条件
				if (line.indexOf("<div id=\"footer\">")!=-1) break;

				//レーベル終了部分
				if(flag>0){
					// This is checked before the other states, so the end of a section is seen
					// even while waiting for a title.
					index = line.indexOf("<!--/.label-->");
					if(index!=-1){
						//フラグリセット
						flag=0;
						continue;
					}
				}
				//レーベル名部分(ブレイド・アヴァルス・エデン)
				if(flag==0){
					index = line.indexOf("<a name=\"blade\">");
					if(index==-1){
						index = line.indexOf("<a name=\"avarus\">");
						if(index==-1){
							index = line.indexOf("<a name=\"eden\">");
						}
					}
					if(index!=-1){
						//フラグ移動
						flag++;
						continue;
					}
				}
				if(flag==1){
					// The whole trimmed line after the anchor is taken as the label.
					label=line.trim();
					//次のタイトルへ
					flag++;
					continue;
				}
				//タイトル部分
				if(flag==2){
					index = line.indexOf("<p class=\"title\">");
					if(index!=-1){
						//作品名抜き出し
						index = line.indexOf(">");
						index2 = line.lastIndexOf("<");
						title=line.substring(index+1,index2);
						//フラグ移動
						flag++;
						continue;
					}
				}
				if(flag==3){
					index=line.indexOf("<p class=\"author\">");
					if(index!=-1){
						//作者抜き出し
						index = line.indexOf(">");
						index2 = line.lastIndexOf("<");
						author=line.substring(index+1,index2);
						//名義分割
						temp=author.split("／");
						//先頭の名義のみ使う
						author=temp[0];
						continue;
					}
					//データ行に来た場合
					index = line.indexOf("<td class=\"data\">");
					if(index!=-1){
						flag++;
						continue;
					}
				}
				if(flag==4){
					//発売日抜き出し
					index=line.indexOf("年");
					index2=line.indexOf("月");
					// The line after the cell tag holds both fields, so "2011年7月10日 本体800円" gives
					// date "7/10" and price "800". Afterwards flag returns to 2 for the next title
					// in the same section.
					String temp2=line.substring(index+1,index2);
					index=line.indexOf("日");
					String temp3=line.substring(index2+1,index);
					date=temp2+"/"+temp3;

					//定価抜き出し
					index=line.indexOf("本体");
					index2=line.lastIndexOf("円");
					price = line.substring(index+2,index2);

					//本リストへ
					map.put(title, new Book(title,"マッグガーデン",label,author,date,price));

					//フラグリセット
					flag=2;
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
