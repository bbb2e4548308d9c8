/*
 * Runs XMLCreator against local stub publisher pages and checks the data.xml it writes. fetch()
 * starts a stub HTTP server over a page directory and points the JVM's http proxy properties at
 * it, so the getters' requests land there. It then runs createXML, reads the file back with
 * DataGetterFromXML, and checks that it holds the same books as the map XMLCreator filled. The
 * StringBuffer gathers the names of getters that failed, each followed by ・, and stays empty when
 * all succeed. The failure tests edit a per-test copy of the pages and expect only the broken
 * site's book to be lost.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * 出版社サイトのスタブを通して、Bworkerと同じようにXMLCreatorで新刊情報を取得する
 */
public class XMLCreatorTest {

	/**
	 * Relative to the working directory the tests run in.
	 */
	static final Path SITES = Paths.get("stubs/sites");

	/** 各出版社のページにある本(ページの書いたとおりの6項目) */
	static final Book[] BOOKS = {
		new Book("ソードと魔法の放課後's 2","アスキー・メディアワークス","電撃文庫","12/10"),
		new Book("機巧少女と<銀の鍵> 3","メディアファクトリー","MFコミックス","原作:山田太郎・漫画:鈴木花子","12/22","630"),
		new Book("湯けむり探偵ノート 2","メディアファクトリー","MFR","渡辺五郎","12/23","840"),
		new Book("魔王さまの家計簿 3","メディアファクトリー","MFコミックス","原作：中村七海　漫画：小林八重","12/25","630"),
		new Book("テルマエ温泉紀行 6","エンターブレイン","ビームコミックス","著:吉田九太・原作:山口十子","12/15","693"),
		new Book("ダンジョン飯店へようこそ","エンターブレイン","ファミ通文庫","著:松本一葉・イラスト:井上双葉","12/28","672"),
		new Book("竜騎士アリアの受難 2","富士見書房","ドラゴンコミックスエイジ","原作:木村一太・作画:林二葉・キャラクター原案:森三月","12/9","630"),
		new Book("ひだまり喫茶のレシピ帳 3","芳文社","まんがタイムＫＲコミックス","青木みどり","12/7","650"),
		new Book("路地裏キッチン 4","双葉社","-","著者：前田ひろし・著者：藤井さくら",new SimpleDateFormat("MM").format(new Date())+"/12","-"),
		new Book("蒼穹のエスカトン 5","角川書店","原作:小松一郎・作画:大野二郎・キャラクター原案:森三月","12/4","714"),
		new Book("魔導書店ラビリンス","角川書店","富士見ファンタジア文庫","原作:南野四郎・イラスト:秋山五月","12/20","651"),
		new Book("はたらく魔女さん 7","講談社","イブニングＫＣ","作：星野一樹・画：月岡二葉","12/6","650"),
		new Book("百年図書館の司書さん","講談社","講談社ラノベ文庫","著：野口五月・イラスト：原田六花","12/2","620"),
		new Book("きみと紡ぐ春の歌","マッグガーデン","マッグガーデンコミックス EDENシリーズ","原作：近藤五十鈴","12/14","650"),
		new Book("放課後の使い魔たち 5","メディアファクトリー","MF文庫J","著者:有村一夏・イラスト:兎田二葉","12/25","609"),
		new Book("勇者の鍛冶屋さん外伝紋章の剣 5","スクウェア・エニックス","ガンガンコミックス","原作：荒木一郎・作画：荒川二郎","12/22","440"),
		new Book("星海のオラクル","スクウェア・エニックス","ガンガンノベルズ","三上三郎・イラスト：四谷四季","12/22","1050"),
		new Book("港町ラーメン物語 3","小学館","ビッグコミックス","藤田二郎・坂本三郎","12/03","1050"),
		new Book("疾風のストライカー 15","小学館","少年サンデーコミックス","大沢七海・小島八重","12/18","440"),
		new Book("呪術学園 30","集英社","ジャンプコミックス","原作:芥見二郎・作画:三浦三郎","12/04","450"),
		new Book("魔剣学園の落第生 4","集英社","スーパーダッシュ文庫","著者：岸本一馬・イラスト：桐生二葉","12/25","620"),
		new Book("迷宮都市の錬金術師 2","一迅社","一迅社文庫","作者:葉山一葉・イラスト:柚木二葉","12/20","620"),
		new Book("ゆるふわ魔法大全","一迅社","-","原作:一迅社編集部・イラスト:桜井四葉","12/25","1260"),
	};

	/**
	 * JUnit injects a new directory for each test, so data.xml and the copied sites never carry
	 * over between tests.
	 */
	@TempDir
	Path dir;

	/** pagesのスタブをプロキシにして取得し、書き出したdata.xmlを読み直して返す */
	SortedMap<String,Book> fetch(Path pages,StringBuffer sb) throws Exception {
		// Port 0 is passed; the port actually bound is read back from the server's address for the
		// proxy setting.
		HttpServer server = PublisherSites.start(pages,0);
		System.setProperty("http.proxyHost","127.0.0.1");
		System.setProperty("http.proxyPort",String.valueOf(server.getAddress().getPort()));
		File file = dir.resolve("data.xml").toFile();
		SortedMap<String,Book> map = Collections.synchronizedSortedMap(new TreeMap<String,Book>());
		try{
			new XMLCreator(file,map,sb).createXML();
		}finally{
			server.stop(0);
		}
		assertTrue(file.exists());
		SortedMap<String,Book> read = Collections.synchronizedSortedMap(new TreeMap<String,Book>());
		new DataGetterFromXML(file,read).GetData();
		// Comparing with the map XMLCreator filled shows that writing and reading the file neither
		// lose nor add a title.
		assertEquals(map.keySet(),read.keySet());
		assertBooks(read,map.values().stream());
		return read;
	}

	/**
	 * Compares by toString, so every field Book prints must match; the title is the failure
	 * message when an entry is absent.
	 */
	static void assertBooks(SortedMap<String,Book> read,Stream<Book> books){
		books.forEach(b -> {
			assertTrue(read.containsKey(b.getTitle()),b.getTitle());
			assertEquals(b.toString(),read.get(b.getTitle()).toString());
		});
	}

	@Test
	public void fetchGathersEveryPublishersBooksIntoDataFile() throws Exception {
		StringBuffer sb = new StringBuffer();
		SortedMap<String,Book> read = fetch(SITES,sb);
		// No getter is expected to fail against the unedited stubs.
		assertEquals("",sb.toString());
		assertBooks(read,Stream.of(BOOKS));
		// Entries on the stub pages that the getters must leave out, such as those marked 既刊.
		for(String skipped:new String[]{"ドラゴン迷宮 完全攻略ガイド","既刊 かぜまちの丘 5","ファミ通攻略ムック 冬号","エンターブレイン年鑑","既刊 竜騎士アリアの受難 1",
				"既刊 ひだまり喫茶のレシピ帳 2","夜明けの駅舎","既刊 蒼穹のエスカトン 4","角川文庫 名作撰","江戸の町医者日記","密室と七つの鍵","星を継ぐ庭師",
				"既刊 放課後の使い魔たち 4","幻想クエスト 公式ガイドブック","既刊 港町ラーメン物語 2","小説 ワンダーピース 外伝"})
			assertFalse(read.containsKey(skipped),skipped);
	}

	/** スタブのページを書き換えて使うための写し */
	Path copySites() throws Exception {
		// createDirectory fails if sites already exists, which the per-test TempDir rules out.
		Path pages = Files.createDirectory(dir.resolve("sites"));
		try(Stream<Path> files = Files.list(SITES)){
			// Copies each entry of the stub directory by name, so later edits never touch the
			// shared stubs.
			for(Path f:files.collect(Collectors.toList()))
				Files.copy(f,pages.resolve(f.getFileName()));
		}
		return pages;
	}

	@Test
	public void siteWithoutPageIsNamedAndOthersStillCome() throws Exception {
		Path pages = copySites();
		Files.write(pages.resolve("index.txt"),Files.readAllLines(SITES.resolve("index.txt")).stream()
				.filter(line -> !line.startsWith("www.comic-gene.com")).collect(Collectors.toList()));
		StringBuffer sb = new StringBuffer();
		SortedMap<String,Book> read = fetch(pages,sb);
		// Only that site's getter is named and only its book goes missing; every other site's
		// books still arrive.
		assertEquals("COMGInfogetter・",sb.toString());
		assertFalse(read.containsKey("魔王さまの家計簿 3"));
		assertBooks(read,Stream.of(BOOKS).filter(b -> !b.getTitle().equals("魔王さまの家計簿 3")));
	}

	@Test
	public void brokenRowOfShogakukanPageIsNamedAndEarlierBooksStay() throws Exception {
		Path pages = copySites();
		Path page = pages.resolve("syogkc2.html");
		// Removing the closing </td> after the 2026/12/18 date breaks that row of syogkc2.html.
		Files.writeString(page,Files.readString(page).replace("2026/12/18</td>","2026/12/18"));
		StringBuffer sb = new StringBuffer();
		SortedMap<String,Book> read = fetch(pages,sb);
		assertEquals("SYOGKCsubInfogetter・",sb.toString());
		assertFalse(read.containsKey("疾風のストライカー 15"));
		assertBooks(read,Stream.of(BOOKS).filter(b -> !b.getTitle().equals("疾風のストライカー 15")));
		// 北の大地の獣医さん 4, not listed in BOOKS, must still be read despite the broken row.
		assertTrue(read.containsKey("北の大地の獣医さん 4"));
	}
}
