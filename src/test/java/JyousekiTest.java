/*
 * Checks Jyouseki's position keys and its book file. getHash(side, board) fills hashstring and
 * subhashstring[0..1], and decode plus DecodeCheck turn hashstring back into a board for the same
 * side. makeFile writes JyousekiDataSend rows to Jyouseki.FILE_PATH as a JSON list, which the test
 * reads back with JSONIC. Each test builds its own Jyouseki, so the tests share no state.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.arnx.jsonic.JSON;

//定跡キー（KihuListの定跡の仕事が使う形で）
public class JyousekiTest {

	@Test
	public void keyRebuildsBoardAndHands(){
		//後手番、と金と両者の持ち駒がある局面
		BannData bann=BannDataTest.board(new int[]{59,BannData.OU,51,-BannData.OU,24,BannData.TO,
				33,-BannData.GI},BannDataTest.hand(BannData.KA,1),BannDataTest.hand(BannData.FU,3));
		Jyouseki jyouseki=new Jyouseki();
		jyouseki.getHash(-1,bann);
		// Only the character set of the keys is checked, not their length or exact value.
		assertTrue(jyouseki.hashstring.matches("[0-9a-zA-Z]+"));
		assertTrue(jyouseki.subhashstring[0].matches("[0-9a-zA-Z]+"));
		assertEquals(BannData.TO,bann.bann[24]);	//盤は変えない

		byte[] b=jyouseki.decode(jyouseki.hashstring);
		BannData bann2=new BannData();
		// DecodeCheck gets the byte count and the side that getHash used. The next assertion, with
		// side 1, gets false, so the key records whose turn it is.
		assertTrue(jyouseki.DecodeCheck(b,b.length,bann2,-1));
		assertFalse(jyouseki.DecodeCheck(b,b.length,new BannData(),1));
		for (int z=11;z<=99;z++){assertEquals(bann.bann[z],bann2.bann[z]);}
		assertArrayEquals(bann.motidata[0],bann2.motidata[0]);
		assertArrayEquals(bann.motidata[1],bann2.motidata[1]);

		// Same board with the other side to move: the full key must differ.
		jyouseki.getHash(1,bann);
		String sente=jyouseki.hashstring;
		jyouseki.getHash(-1,bann);
		assertNotEquals(sente,jyouseki.hashstring);
	}

	@Test
	public void subKeyIgnoresOpponentPieces(){
		Jyouseki jyouseki=new Jyouseki();
		BannData bann=new BannData();
		jyouseki.getHash(1,bann);
		String hash=jyouseki.hashstring,sub0=jyouseki.subhashstring[0],sub1=jyouseki.subhashstring[1];
		// Moves are encoded as from*128+to, here 33*128+34 for the side -1 pawn. The full key
		// changes while both sub keys made for side 1 stay the same.
		bann.Susumeru(-1,33*128+34);	//後手の歩だけ動かす
		jyouseki.getHash(1,bann);
		assertNotEquals(hash,jyouseki.hashstring);
		assertEquals(sub0,jyouseki.subhashstring[0]);
		assertEquals(sub1,jyouseki.subhashstring[1]);
		//持ち駒が違えば[0]だけ変わる
		bann.motidata[0][BannData.FU]=1;
		jyouseki.getHash(1,bann);
		assertNotEquals(sub0,jyouseki.subhashstring[0]);
		assertEquals(sub1,jyouseki.subhashstring[1]);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void makeFileGroupsRowsWithCounts() throws Exception{
		JyousekiDataSend jdata=new JyousekiDataSend();
		jdata.Reset();
		String[][] rows={{"0","aa","+7776FU","1","0"},{"0","aa","+7776FU","2","4"},
				{"1","bb","+2726FU","1","0"},{"0","aa","+2726FU","1","0"}};
		for (int i=0;i<rows.length;i++){
			jdata.type[i]=Integer.parseInt(rows[i][0]);
			jdata.hashstr[i]=rows[i][1];
			jdata.te[i]=rows[i][2];
			jdata.m[i]=Integer.parseInt(rows[i][3]);
			jdata.t[i]=Integer.parseInt(rows[i][4]);
		}
		jdata.Adjust(rows.length);
		new Jyouseki().makeFile(jdata,rows.length);
		String text=new String(Files.readAllBytes(new File(Jyouseki.FILE_PATH).toPath()),StandardCharsets.UTF_8);
		List<Map<String,Object>> list=(List<Map<String,Object>>)JSON.decode(text);
		// The two rows sharing type 0, hash aa and +7776FU collapse into one, so four inputs give
		// three rows. That row has c 2, m 3 from 1 and 2, and t 4 from 0 and 4; a sum and a
		// bitwise or both give these values.
		assertEquals(3,list.size());
		// Index 1 holds the merged +7776FU row and index 2 the type-1 row, so the file is not in
		// first-seen order: the type-0 +2726FU row comes first.
		Map<String,Object> r=list.get(1);
		assertEquals("+7776FU",r.get("te"));
		assertEquals(2,((Number)r.get("c")).intValue());
		assertEquals(3,((Number)r.get("m")).intValue());
		assertEquals(4,((Number)r.get("t")).intValue());
		assertEquals(1,((Number)list.get(2).get("type")).intValue());
	}
}
