/*
 * Reads the first results page at the given URL to find the total number of hits, then fetches
 * every results page in parallel by starting one SYOGKCsubInfogetter thread per page. All of these
 * threads write to the shared map and error buffer. run() joins every page thread before it
 * returns, so a caller that joins this Runnable's thread sees all the pages' entries.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.SortedMap;

public class SYOGKCInfogetter  implements Runnable{
	private URL url;
	private SortedMap<String,Book> map;
	private StringBuffer sb;


	public SYOGKCInfogetter(URL url,SortedMap<String,Book> map,StringBuffer sb){
		this.url = url;
		this.map = map;
		this.sb = sb;
	}

	public void run(){
		BufferedReader reader = null;
		try{

			URLConnection connection = url.openConnection();

			connection.connect();

			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"shift_jis"));//文字コードに要注意

			String line;
			int offset = 0;
			int offset2 = 0;

			String fig = null;
			while((line=reader.readLine())!=null){
				if(line.indexOf("<td class=\"SearchResultTotal middle\">")!=-1){
					offset = line.indexOf(">");
					// The count is the text between the first '>' and the next '件' after it. If no
					// such line exists, fig stays null, parseInt throws NumberFormatException, and
					// run records it and returns.
					offset2 = line.indexOf("件",offset);
					fig = line.substring(offset+1,offset2);
					break;
				}
			}
			int t_cnt = 0;
			try{
				t_cnt = Integer.parseInt(fig);//結果数のIntへのパースを試みる
			}catch(NumberFormatException nfe){
				sb.append(nfe+"・");
				return;
			}
			int total = t_cnt;
			// This is ceiling division by a page size of 20. For example, 45 results give 45/20 =
			// 2, plus one for the remainder of 5, making 3 pages, while exactly 40 gives 2.
			t_cnt = t_cnt / 20;//全体の結果数を1ページあたり20個とみなして、必要なページ数を計算
			if(total % 20 !=0)
				t_cnt++;//結果数が20の倍数でないならページインデックスが一つ必要

			// Zero results give an empty array, so no page threads start and the join loop does
			// nothing.
			Thread[] thread = new Thread[t_cnt];
			try{
				//URLを作り直す。base urlとページインデックスを連結させて
				//各ページ用のURLを発生
				//結果として、結果一覧の1ページ分のクロールに、1スレッドを割り当て
				for(int i=0;i<thread.length;i++){
					// Page numbers start at 1 and are appended directly to the URL string, so the
					// given URL must end exactly where a page number belongs.
					thread[i] = new Thread(new SYOGKCsubInfogetter(new URL(url.toString()+(i+1)),map,sb));
					thread[i].start();
				}
			}catch(MalformedURLException murle){
				sb.append(murle+"・");
				return;

			}
			try{
				//スレッドが終了するのを待機する
				for(int i=0;i<thread.length;i++)
					thread[i].join();
			}catch(InterruptedException ie){
				sb.append(ie+"・");
				return;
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
