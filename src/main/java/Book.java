/**
 * Book情報を保持するオブジェクト
 *
 */
public class Book {
	/**
	 * Each constructor sets all six fields, and there are no setters.
	 */
	private String title;
	private String publisher;
	private String author;
	private String date;
	private String label;
	private String price;
	
	/**
	 * Parameter order is title, publisher, label, author, date, price; all six are Strings, so
	 * swapped arguments compile silently.
	 */
	public Book(String title, String publisher, String label,
			String author, String date, String price){
		this.title=title;
		this.publisher=publisher;
		this.author=author;
		this.date=date;
		this.price=price;
		this.label=label;
	}
	
	//メディアワークス文庫用コンストラクタ
	public Book(String title, String publisher, String label,String date){
		this.title=title;
		this.publisher=publisher;
		this.label=label;
		this.date=date;
		this.author="-";
		this.price="-";
	}
	
	//漫画系コンストラクタ
	public Book(String title, String publisher, String author,
			String date, String price){
		this.title=title;
		this.publisher=publisher;
		this.author=author;
		this.date=date;
		this.price=price;
		this.label="-";
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getPublisher(){
		return publisher;
	}
	
	public String getAuthor(){
		return author;
	}
	
	public String getDate(){
		return date;
	}
	
	public String getLabel(){
		return label;
	}
	
	public String getPrice(){
		return price;
	}
	
	/**
	 * この本の情報を行ごとに並べた文字列を返すメソッド
	 */
	public String toString(){
		// Lines run title, author, publisher, label, price, date, each separated by the platform
		// line separator.
		String lineSeparator=System.getProperty("line.separator");
		return title+lineSeparator+author+lineSeparator+publisher+lineSeparator+
				label+lineSeparator+price+lineSeparator+date;
	}
	
}
