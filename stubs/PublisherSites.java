/*
 * Serves pages from a folder on 127.0.0.1. Each request's authority, path and query are matched
 * against index.txt, and the file of the longest matching prefix is re-encoded to that entry's
 * charset; a request with no match gets a 404 with no body.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 出版社のウェブサイトの代わりをするHTTPサーバ(スタブ)
 * 実際のサイトに届かない所で、プログラムをJava標準のプロキシ設定
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=ポート)でこれに向けて使う。
 * 要求されたURL(http://を除く)に前方一致するページを、ページフォルダのindex.txtから選んで返す。
 * index.txtは1行に1ページ: URLの前方部分 文字コード ファイル名 (最長一致のものを使う)
 * ページはUTF-8で置き、その行の文字コードに直して送る。
 */
public class PublisherSites {

	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/sites");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
		start(dir, port);
		System.out.println("出版社サイトのスタブ: 127.0.0.1:" + port);
	}

	/**
	 * dirのページを返すサーバを127.0.0.1のportで始める(0なら空いているポート)
	 */
	public static HttpServer start(Path dir, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, dir));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path dir) throws IOException {
		URI uri = exchange.getRequestURI();
		String target = uri.getRawAuthority() + uri.getRawPath()
				+ (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
		String[] page = null;
		for (String line : Files.readAllLines(dir.resolve("index.txt"), StandardCharsets.UTF_8)) {
			String[] entry = line.trim().split("\\s+");
			if (entry.length == 3 && !entry[0].startsWith("#") && target.startsWith(entry[0])
					&& (page == null || entry[0].length() > page[0].length())) {
				page = entry;
			}
		}
		if (page == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readString(dir.resolve(page[2])).getBytes(page[1]);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=" + page[1]);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
