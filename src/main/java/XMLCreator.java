/*
 * Builds 19 fetcher Runnables, each with its own listing URL and the same book map and error
 * buffer, then writes everything they collect to a UTF-8 XML file. The constructor must run before
 * createXML, since it creates the threads. createXML starts every thread, waits for all of them,
 * and only then writes the map in key order, one Book element per title. Failures are never thrown
 * to the caller; they are appended to the buffer with "・" as a separator.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.SortedMap;

/**
 * XMLファイルを作成するクラス
 */
public class XMLCreator{

	private File file;
	/**
	 * Shared by every fetcher thread, which all put into it while they run.
	 */
	private SortedMap<String, Book> books;
	/**
	 * Collects error text from this class and from every fetcher.
	 */
	private StringBuffer sb;	// 例外発生時に使う文字列
	/**
	 * スレッド配列
	 */
	private Thread[] thread;

	/**
	 * @param fp XMLファイルのパス
	 * @param map 小説データを格納しているSortedMap
	 */
	public XMLCreator(File fp, SortedMap<String, Book> map, StringBuffer s){
		this.file = fp;
		this.books = map;
		this.sb = s;

		// Slot i here feeds thread i below, so both arrays must stay the same length and order.
		URL[] url = new URL[19];	// 小説情報を取得するサイトのURL
		for(int i=0; i < url.length; i++){
			url[i] = null;
		}
		try{
			url[0]  = new URL("http://asciimw.jp/calendar/");															// アスキー・メディアワークス
			url[1]  = new URL("http://www.mediafactory.co.jp/comic-alive/comics.php?MODE=new");							// コミックアライブ
			url[2]  = new URL("http://www.comic-flapper.com/comics");													// コミックフラッパー
			url[3]  = new URL("http://www.comic-gene.com/comics/latest");												// コミックジーン
			url[4]  = new URL("http://www.enterbrain.co.jp/schedule/index.html");										// エンターブレイン
			url[5]  = new URL("http://www.fujimishobo.co.jp/books/index.php");							// 富士見書房
			url[6]  = new URL("http://www.dokidokivisual.com/comics/");												// 芳文社コミック
			url[7]  = new URL("http://www.futabasha.co.jp/booksdb/book/calview/");										// 双葉社
			url[8]  = new URL("http://www.kadokawa.co.jp/comic/kongetsu.html");											// 角川書店コミック
			url[9]  = new URL("http://www.kadokawa.co.jp/lnovel/kongetsu.html");										// 角川書店ライトノベル
			url[10] = new URL("http://www.bookclub.kodansha.co.jp/bc2_bc/sinkan_list_x.jsp?x=C");			// 講談社コミック
			url[11] = new URL("http://www.bookclub.kodansha.co.jp/bc2_bc/sinkan_list_x.jsp?x=S");			// 講談社ライトノベル
			url[12] = new URL("http://www.mag-garden.co.jp/view.php?mode=new#");											// マッグガーデン
			url[13] = new URL("http://www.mediafactory.co.jp/bunkoj/release/index");									// MF文庫J
			url[14] = new URL("http://www.square-enix.com/jp/magazine/top/release/");									// スクウェア・エニックス
			url[15] = new URL("http://skygarden.shogakukan.co.jp/skygarden/owa/solc_new?mm=0&type=c&seq=0&page=");	// 小学館
			url[16] = new URL("http://www.s-manga.net/newcomic/");														// 集英社コミック
			url[17] = new URL("http://books.shueisha.co.jp/CGI/search/sale_yotei.cgi?mode=to&jyanru=bun&series=%a5%b9%a1%bc%a5%d1%a1%bc%a5%c0%a5%c3%a5%b7%a5%e5%ca%b8%b8%cb");	// 集英社スーパーダッシュ
			url[18] = new URL("http://data.ichijinsha.co.jp/book/newbooks/newbooks_list.php");							// 一迅社
		}catch(MalformedURLException murle){
			sb.append(murle + "・");
			// On this path thread stays null, so createXML must not be called afterwards.
			return;
		}

		// Each fetcher gets the same map and buffer, so all results end up in one collection.
		thread = new Thread[url.length];
		thread[0]  = new Thread(new AMWInfogetter(url[0], this.books, sb));
		thread[1]  = new Thread(new COMAInfogetter(url[1], this.books, sb));
		thread[2]  = new Thread(new COMFInfogetter(url[2], this.books, sb));
		thread[3]  = new Thread(new COMGInfogetter(url[3], this.books, sb));
		thread[4]  = new Thread(new EBInfogetter(url[4], this.books, sb));
		thread[5]  = new Thread(new FujimiInfogetter(url[5], this.books, sb));
		thread[6]  = new Thread(new HOUBCInfogetter(url[6], this.books, sb));
		thread[7]  = new Thread(new HUTInfogetter(url[7], this.books, sb));
		thread[8]  = new Thread(new KADCInfogetter(url[8], this.books, sb));
		thread[9]  = new Thread(new KADInfogetter(url[9], this.books, sb));
		thread[10] = new Thread(new KDNCInfogetter(url[10], this.books, sb));
		thread[11] = new Thread(new KDNLInfogetter(url[11], this.books, sb));
		thread[12] = new Thread(new MAGInfogetter(url[12], this.books, sb));
		thread[13] = new Thread(new MFBInfogetter(url[13], this.books, sb));
		thread[14] = new Thread(new SEnixInfogetter(url[14], this.books, sb));
		thread[15] = new Thread(new SYOGKCInfogetter(url[15], this.books, sb));
		thread[16] = new Thread(new SyueiCInfogetter(url[16], this.books, sb));
		thread[17] = new Thread(new SyueiSInfogetter(url[17], this.books, sb));
		thread[18] = new Thread(new ItijinInfogetter(url[18], this.books, sb));
	}

	public void createXML(){
		try{
			// All threads start before any join, so the pages are fetched concurrently.
			for(int i=0; i<thread.length; i++){
				thread[i].start();
			}
			try{
				for(int i=0; i<thread.length; i++){
					// The joins run in order, so the loop ends only after the slowest thread
					// finishes.
					thread[i].join();
				}
			}catch(InterruptedException interE){
				sb.append(interE + "・");
				// An interrupted wait returns before the file is opened, so no partial XML is
				// written.
				return;
			}

			// FileOutputStream creates or overwrites the file; the writer encodes as UTF-8 to
			// match the XML declaration.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8")));

			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			pw.println("<!DOCTYPE Books[");
			pw.println("<!ELEMENT Books (Book+)>");
			pw.println("<!ELEMENT Book (title, author, publisher, label, date, price)>");
			pw.println("<!ELEMENT title (#PCDATA)>");
			pw.println("<!ELEMENT author (#PCDATA)>");
			pw.println("<!ELEMENT publisher (#PCDATA)>");
			pw.println("<!ELEMENT label (#PCDATA)>");
			pw.println("<!ELEMENT date (#PCDATA)>");
			pw.println("<!ELEMENT price (#PCDATA)>");
			pw.println("]>");
			pw.println("<Books>");

			// The SortedMap's key set iterates in ascending title order, so the output is sorted
			// by title.
			Set<String> set = this.books.keySet();
			for(String temp : set){
				Book book = this.books.get(temp);

				pw.println("\t<Book>");
				// CDATA sections let titles and names contain <, > or & without escaping.
				pw.println("\t\t<title><![CDATA[" + book.getTitle() + "]]></title>");
				pw.println("\t\t<author><![CDATA[" + book.getAuthor() + "]]></author>");
				pw.println("\t\t<publisher><![CDATA[" + book.getPublisher() + "]]></publisher>");
				pw.println("\t\t<label><![CDATA[" + book.getLabel() + "]]></label>");
				pw.println("\t\t<date><![CDATA[" + book.getDate() + "]]></date>");
				pw.println("\t\t<price><![CDATA[" + book.getPrice() + "]]></price>");
				pw.println("\t</Book>");
			}

			// The closing tag is printed without a trailing newline.
			pw.print("</Books>");
			pw.close();
		}catch(IOException ioe){
			// Catches failures from opening or writing the file.
			sb.append(ioe + "・");
		}
	}
}
