/*
 * Builds hex-string keys for opening-book lookups from the board and hands, turns a key back into
 * a position, and writes gathered book entries to a JSON file. getHash emits a turn byte, one byte
 * per board square, and the hand counts. The full key holds both hands, the sub keys hold only the
 * mover's pieces with the mover's hand, or the pieces alone. decode followed by DecodeCheck
 * rebuilds a BannData from a key. makeFile merges entries that share type, key and move.
 */
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.arnx.jsonic.JSON;

/**
 * 定跡用の局面キー
 * hashstring:局面と手番（16進の文字列で戻せる）
 * subhashstring[0]:手番側の駒と持ち駒、[1]:手番側の駒のみ
 */
public class Jyouseki {
	public static final String FILE_PATH="D:\\jyouseki.json";
	private static final int[] data={BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};

	public String hashstring;
	public String[] subhashstring=new String[2];

	/**局面のキーを作る（盤は変えない）
	 * @param teban 手番
	 * @param bann 盤
	 */
	public void getHash(int teban,BannData bann){
		int pos=BannData.POS(teban);
		// 1 turn byte, 81 squares and 7 hand counts for each side; the sub key keeps only the
		// mover's 7.
		byte[] all=new byte[1+81+14];
		byte[] sub=new byte[1+81+7];
		all[0]=(byte)pos;sub[0]=(byte)pos;
		int n=1;
		for (int z=11;z<=99;z++){
			if (!bann.isbangai(z)){continue;}
			all[n]=(byte)(bann.bann[z]+14);	//駒-14..14を0..28に
			// Opponent pieces and empty squares both become 14, the value of an empty square, so
			// the sub key ignores where the opponent's pieces stand.
			sub[n]=(byte)(bann.bann[z]*teban>0 ? bann.bann[z]+14:14);
			n++;
		}
		for (int i=0;i<7;i++){
			all[n+i]=(byte)bann.motidata[0][data[i]];
			all[n+7+i]=(byte)bann.motidata[1][data[i]];
			sub[n+i]=(byte)bann.motidata[pos][data[i]];
		}
		hashstring=encode(all,all.length);
		subhashstring[0]=encode(sub,sub.length);
		// Only the first n bytes (the turn and the 81 squares) are used, so this key has no hand
		// part.
		subhashstring[1]=encode(sub,n);
	}

	private String encode(byte[] b,int len){
		StringBuilder str=new StringBuilder();
		for (int i=0;i<len;i++){
			// Two hex digits per byte, high nibble first; e.g. a piece value of -1 is stored as 13
			// and becomes "0d".
			str.append(Character.forDigit((b[i]>>4)&0xf,16));
			str.append(Character.forDigit(b[i]&0xf,16));
		}
		return str.toString();
	}

	public byte[] decode(String str){
		byte[] b=new byte[str.length()/2];
		for (int i=0;i<b.length;i++){
			b[i]=(byte)Integer.parseInt(str.substring(i*2,i*2+2),16);
		}
		return b;
	}

	/**キーから盤と持ち駒を戻す
	 * @return キーの手番がtebanと同じならtrue
	 */
	public boolean DecodeCheck(byte[] b,int len,BannData bann,int teban){
		int[] ban=new int[128];
		int[][] moti=new int[2][16];
		int n=1;
		for (int z=11;z<=99&&n<len;z++){
			// Skipping multiples of 10 walks the 81 squares from 11 to 99 in ascending order,
			// leaving n at 82 after the board.
			if (z%10==0){continue;}
			ban[z]=b[n]-14;
			n++;
		}
		// Hands are read only while the second player's byte lies inside len; a sub key of length
		// 89 gives n+7 = 89 and reads none, so both hands stay 0.
		for (int i=0;i<7&&n+7+i<len;i++){
			moti[0][data[i]]=b[n+i];
			moti[1][data[i]]=b[n+7+i];
		}
		bann.copyBoard(ban,moti[0],moti[1]);
		// The first byte of the key is the turn.
		return b[0]==BannData.POS(teban);
	}

	/**定跡データをファイルに出力する（種別・キー・指し手ごとにまとめる）
	 * @param jdata 定跡データ
	 * @param count 件数
	 */
	public void makeFile(JyousekiDataSend jdata,int count){
		// The TreeMap orders rows by type, key and move; each LinkedHashMap keeps the JSON fields
		// in the order type, hash, te, c, m, t.
		Map<String,Map<String,Object>> rows=new TreeMap<String,Map<String,Object>>();
		for (int i=0;i<count;i++){
			String key=jdata.type[i]+" "+jdata.hashstr[i]+" "+jdata.te[i];
			Map<String,Object> row=rows.get(key);
			if (row==null){
				row=new LinkedHashMap<String,Object>();
				row.put("type",jdata.type[i]);
				row.put("hash",jdata.hashstr[i]);
				row.put("te",jdata.te[i]);
				row.put("c",0);row.put("m",0);row.put("t",0);
				rows.put(key,row);
			}
			// c counts duplicates of the same type, key and move; m and t accumulate the OR of
			// their flags.
			row.put("c",(Integer)row.get("c")+1);
			row.put("m",(Integer)row.get("m")|jdata.m[i]);
			row.put("t",(Integer)row.get("t")|jdata.t[i]);
		}
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>(rows.values());
		try{
			BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FILE_PATH),"UTF-8"));
			bw.write(JSON.encode(list));
			bw.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
