/*
 * Reads a listing page as UTF-8, finds the single line that holds the release listings, and turns
 * its text fragments into Book entries keyed by title in a shared map. The line is split on runs
 * of HTML tags, and a counter walks the fragments in the order label, date, price, title, author.
 * Only a fragment equal to an entry in a fixed label list starts a record. Failures are recorded
 * by class name in the shared buffer.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class SyueiCInfogetter implements Runnable{
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;


	public SyueiCInfogetter(URL url,SortedMap<String,Book> map,StringBuffer sb){
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	public void run(){//集英社コミックスコミック刊行情報取得
		BufferedReader reader = null;
		try{

			URLConnection connection = url.openConnection();

			connection.connect();

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));

			String line = null;
			while((line=reader.readLine())!=null){
				// If the marker never appears, the loop ends with line set to null, the split
				// below throws, and the outer catch records it.
				if(line.indexOf("<div class=\"section Clearfix BlogContents catJump\">")!=-1)
					break;
			}


			// For example, "<p>A</p><b>B</b>" splits into "", "A" and "B". The split can yield a
			// leading empty element like this, which is why the loop below starts at index 1.
			String[] temp = line.split("(<.+?>)+");	//連続するタグをひとまとめの区切りとして、タグの間のテキストだけに分割する



			line = null;
			String label = "";
			String date = "";
			String price = "";
			String title = "";
			String author = "";
			String[] labelArray = {"ジャンプコミックス","ジャンプコミックスデラックス","りぼんマスコットコミックス","クイーンズコミックス","ヤングジャンプコミックス","プレイボーイコミックス","オフィスユーコミックス","マーガレットコミックス","集英社文庫コミック版","ホームコミックス","ホーム社eyesコミックス"};
			int cnt = 0;

			for(int i=1;i<temp.length;i++){//分割したテキストを順に処理する
				// These fragments reset the counter and drop any half-read record.
				if(temp[i].equals("該当のコミックスはありません。") || temp[i].equals("ページTOPに戻る")){
					cnt=0;
					continue;
				}
				if(cnt==0){//ラベル取得
					for(int j=0;j<labelArray.length;j++){
						// A label is accepted only when the next fragment is different, so for a
						// run of identical label fragments only the last one starts a record.
						if(temp[i].equals(labelArray[j]) && ! temp[i].equals(temp[i+1])){
							label = temp[i];
							cnt++;
						}
					}
				}else if(cnt==1){//発売日
					date = temp[i].replaceAll("\\.","/");
					cnt++;
				}
				else if(cnt==2){//価格
					try{
						// The price is the text after the full-width colon up to '円'. With no
						// colon it starts at index 0, and with no '円' the substring throws and the
						// price becomes "?".
						price = temp[i].substring(temp[i].indexOf("：")+1,temp[i].indexOf("円"));
					}catch(Exception e){
						price = "?";
					}
					cnt++;
				}else if(cnt==3){//タイトル
					title = temp[i].replaceAll("&#8217;","'");
					title = title.replaceAll("&amp;","&");
					cnt++;
				}else if(cnt==4){//著者
					// Author fragments containing '/' are collected, with the first '/' turned
					// into ':' and fragments joined by '・'. The first fragment without '/' ends
					// the record. If nothing was collected, that fragment is the author; otherwise
					// i-- makes the loop handle it again as a possible label for the next record.
					if(temp[i].indexOf("/")==-1){
						if(author.equals(""))
							author = temp[i];
						else
							i--;
						map.put(title,new Book(title,"集英社",label,author,date,price));
						author = "";
						cnt=0;
					}else{
						String te = temp[i].replaceFirst("/",":");//最初の「/」を「:」に置き換える
						if(author.equals(""))
							author = author.concat(te);
						else
							author = author.concat("・"+te);//単独の著者でないなら区切り文字「・」をはさんで続ける
					}
				}
			}





		}catch(Exception e){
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
