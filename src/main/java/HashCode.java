//局面のハッシュコード
public class HashCode
{
	/**
	 * Board and hand are hashed separately; the my fields cover only the side to move.
	 */
	public long code;		//盤面
	public long codemoti;	//持ち駒
	public long mycode;		//手番側の駒のみの盤面
	public long mycodemoti;
}
