/**
 * JSONの棋譜を表します。
 */
public class JSONKihu {
	/** 手の文字列表現(CSAで表現) */
	public String[] kihucsa = null;
	/** 手合 */
	public int[] teai = null;

	/**
	 * 手番
	 */
	public int[] teban = null;

	/**
	 * 手数
	 */
	public int[] tesuu = null;
}
