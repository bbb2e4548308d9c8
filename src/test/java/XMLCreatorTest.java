import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * 出版社サイトのスタブを通して、Bworkerと同じようにXMLCreatorで新刊情報を取得する
 */
public class XMLCreatorTest {

	@TempDir
	Path dir;

	/** pagesのスタブをプロキシにして取得し、書き出したdata.xmlを読み直して返す */
	SortedMap<String,Book> fetch(Path pages,StringBuffer sb) throws Exception {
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
		assertEquals(map.keySet(),read.keySet());
		for(String title:map.keySet())
			assertEquals(map.get(title).toString(),read.get(title).toString());
		return read;
	}

	static void assertBooks(SortedMap<String,Book> read,Book... books){
		for(Book b:books){
			assertTrue(read.containsKey(b.getTitle()),b.getTitle());
			assertEquals(b.toString(),read.get(b.getTitle()).toString());
		}
	}

	@Test
	public void fetchGathersEveryPublishersBooksIntoDataFile() throws Exception {
		String month = new SimpleDateFormat("MM").format(new Date());
		StringBuffer sb = new StringBuffer();
		SortedMap<String,Book> read = fetch(Paths.get("stubs/sites"),sb);
		assertBooks(read,
				new Book("ソードと魔法の放課後's 2","アスキー・メディアワークス","電撃文庫","12/10"),
				new Book("機巧少女と<銀の鍵> 3","メディアファクトリー","MFコミックス","原作:山田太郎・漫画:鈴木花子","12/22","630"),
				new Book("湯けむり探偵ノート 2","メディアファクトリー","MFR","渡辺五郎","12/23","840"),
				new Book("魔王さまの家計簿 3","メディアファクトリー","MFコミックス","原作：中村七海　漫画：小林八重","12/25","630"),
				new Book("テルマエ温泉紀行 6","エンターブレイン","ビームコミックス","著:吉田九太・原作:山口十子","12/15","693"),
				new Book("ダンジョン飯店へようこそ","エンターブレイン","ファミ通文庫","著:松本一葉・イラスト:井上双葉","12/28","672"),
				new Book("竜騎士アリアの受難 2","富士見書房","ドラゴンコミックスエイジ","原作:木村一太・作画:林二葉・キャラクター原案:森三月","12/9","630"));
		for(String skipped:new String[]{"ドラゴン迷宮 完全攻略ガイド","既刊 かぜまちの丘 5","ファミ通攻略ムック 冬号","エンターブレイン年鑑","既刊 竜騎士アリアの受難 1",
				"既刊 ひだまり喫茶のレシピ帳 2","夜明けの駅舎","既刊 蒼穹のエスカトン 4","角川文庫 名作撰","江戸の町医者日記","密室と七つの鍵","星を継ぐ庭師"})
			assertFalse(read.containsKey(skipped),skipped);
		assertEquals(new HashSet<String>(Arrays.asList("MFBInfogetter","SEnixInfogetter","SYOGKCInfogetter",
				"SyueiCInfogetter","SyueiSInfogetter","ItijinInfogetter")),
				new HashSet<String>(Arrays.asList(sb.toString().split("・"))));
	}
}
