/**
 * 受け手の指し手生成クラス
 */
public class MakeDef extends MakeBase{
	//王の移動方向
	private int[] move = {-11,-1,9,-10,10,-9,1,11};

	//駒の種類
	private int[] data = {BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};

	/**
	 * コンストラクタ
	 * @param bann 盤面
	 */
	public MakeDef(BannData bann){
		this.bann = bann;
	}

	/**
	 * fromからtへ向かう方向を取得する
	 * @param from 起点の位置
	 * @param t 終点の位置
	 * @return 方角
	 */
	private int getdirect(int from ,int t){
		// Only the signs of the coordinate differences count: x gives -10, 0 or +10 and y gives
		// -1, 0 or +1, so from (5,5) to (3,3) yields -11, matching move[0].
		int dir = 0;

		if(bann.getbannx(from) - bann.getbannx(t) > 0) dir -= 10;
		else if(bann.getbannx(from) - bann.getbannx(t) < 0) dir += 10;
		if(bann.getbanny(from) - bann.getbanny(t) > 0) dir -= 1;
		else if(bann.getbanny(from) - bann.getbanny(t) < 0) dir += 1;

		return dir;
	}

	/**
	 * 指し手生成メソッド
	 * @param teban 手番
	 * @param sa 手を生成する配列
	 */
	public void Make(int teban,Sasite sa){
		sasite = sa;

		int pos = BannData.POS(teban);
		int pos2 = BannData.RPOS(teban);

		//受けを生成する

		int ou = bann.getkomap(pos,BannData.OU,0);

		//王手をしている相手の駒を取る手を生成する
		int tori = 0;
		// When getkikinum(pos2,ou) is positive, nxy is its first getkikiplace entry; otherwise the
		// getkikiplace2 list is read instead.
		int nxy;

		// flag stays 0 for every AddSasite call in this method.
		int flag = 0;
		//王手をしている駒の位置を取得する
		if(bann.getkikinum(pos2,ou) > 0) nxy = bann.getkikiplace(pos2,ou,0);
		else
			nxy = bann.getkikiplace2(pos2,ou,bann.getkikinum(pos2,ou));
		if(nxy > BannData.KANSETU) nxy -= BannData.KANSETU;
		int oxy;
		// Each candidate oxy gives the code oxy * 128 + nxy, so 23 and 45 give 2989; isnari case 1
		// adds only that code plus 256 * 128, and case 2 adds both forms.
		for(int t = 0;t < bann.getkikinum(pos,nxy);t++){
			oxy = bann.getkikiplace(pos,nxy,t);
			//王が取る場合は最後に実行
			if(oxy == ou){
				// A king capture is held back and added after the loops, and only if
				// getallkikinum(pos2,nxy) is 0.
				tori = oxy * 128 + nxy;
			}
			else{
				switch(bann.isnari(pos,Math.abs(bann.getbann(oxy)),bann.getbanny(oxy),bann.getbanny(nxy))){
				case 0:
					AddSasite(oxy * 128 + nxy,51,flag);
					break;
				case 1:
					AddSasite(oxy * 128 + nxy + 256 * 128,70,flag);
					break;
				case 2:
					AddSasite(oxy * 128 + nxy,51,flag);
					AddSasite(oxy * 128 + nxy + 256 * 128,70,flag);
					break;
				}
			}
		}

		//パスが利く相手の駒を取る手を生成する
		for(int t = 0;t < bann.getkikinum2(pos,nxy);t++){
			// Same encoding and isnari cases as the loop above, but with 41 and 80 passed.
			oxy = bann.getkikiplace2(pos,nxy,t);
			// Ranged entries above KANSETU are skipped here; below, KANSETU is subtracted from such an
			// entry to recover the square.
			if(oxy > BannData.KANSETU) continue;

			switch(bann.isnari(pos,Math.abs(bann.getbann(oxy)),bann.getbanny(oxy),bann.getbanny(nxy))){
			case 0:
				AddSasite(oxy * 128 + nxy,41,flag);
				break;
			case 1:
				AddSasite(oxy * 128 + nxy + 256 * 128,80,flag);
				break;
			case 2:
				AddSasite(oxy * 128 + nxy,41,flag);
				AddSasite(oxy * 128 + nxy + 256 * 128,80,flag);
				break;
			}

		}

		if(tori != 0 && bann.getallkikinum(pos2,nxy) == 0)
			AddSasite(tori,50,flag);

		//王が逃げる
		for(int t = 0;t < 8;t++){
			// teban's sign mirrors the offsets for the other side; the checker's square is skipped
			// because tori already covers it.
			int enable = ou + move[t] * teban;

			if(enable == nxy) continue;
			if(bann.isbangai(enable) == false) continue;
			if(bann.getallkikinum(pos2,enable) != 0) continue;
			if(bann.getbann(enable) * teban > 0) continue;
			AddSasite(ou * 128 + enable,30,flag);
		}

		// Interposition is only tried when ou has getkikinum2 entries from pos2 and no getkikinum
		// entries.
		if(bann.getkikinum2(pos2,ou) == 0 || bann.getkikinum(pos2,ou) != 0) return;
		//相手の飛車角の利きがある場合、飛び駒の利きを受ける
		//王手をしている駒の位置を取得する
		int z2 = bann.getkikiplace2(pos2,ou,0);
		if(z2 > BannData.KANSETU) z2 -= BannData.KANSETU;
		//駒の配置を行う

		int direct = getdirect(ou,z2);
		int loopcount = 1;//王からの距離
		int z = ou + direct;

		while(z != z2){
			//駒を配置できない場合は次のマス
			if(bann.getbann(z) == 0){
				// Beyond the two nearest squares, moves in between need getallkikinum(pos,z) above
				// 1, while drops below need only above 0.
				if(loopcount <= 2 || bann.getallkikinum(pos,z) > 1){
					for(int t = 0;t < bann.getkikinum(pos,z);t++){
						oxy = bann.getkikiplace(pos,z,t);
						// The king itself cannot block its own check.
						if(oxy == ou) continue;
						switch(bann.isnari(pos,Math.abs(bann.getbann(oxy)),bann.getbanny(oxy),bann.getbanny(z))){
						case 0:
							AddSasite(oxy * 128 + z,10,flag);
							break;
						case 1:
							AddSasite(oxy * 128 + z + 256 * 128,20,flag);
							break;
						case 2:
							AddSasite(oxy * 128 + z,10,flag);
							AddSasite(oxy * 128 + z + 256 * 128,20,flag);
							break;
						}
					}

					//パスが利く駒で移動合いする手を生成する
					for(int t = 0;t < bann.getkikinum2(pos,z);t++){
						oxy = bann.getkikiplace2(pos,z,t);
						if(oxy > BannData.KANSETU) continue;

						switch(bann.isnari(pos,Math.abs(bann.getbann(oxy)),bann.getbanny(oxy),bann.getbanny(z))){
						case 0:
							AddSasite(oxy * 128 + z,10,flag);
							break;
						case 1:
							AddSasite(oxy * 128 + z + 256 * 128,20,flag);
							break;
						case 2:
							AddSasite(oxy * 128 + z,10,flag);
							AddSasite(oxy * 128 + z + 256 * 128,20,flag);
							break;
						}

					}
				}

				if(loopcount <= 2 || bann.getallkikinum(pos,z) > 0){
					for(int t = 0;t < 7;t++){
						if(bann.getmotidata(pos,data[t]) == 0) continue;
						if(AddKomaHantei(teban,data[t],bann.getbannx(z),bann.getbanny(z)) == false) continue;

						// A drop encodes the index into data, not a square, so for t = 0 the code
						// equals z.
						AddSasite(128 * t + z,20,flag);
					}
				}
			}
			// Occupied squares are passed over rather than ending the walk.
			z += direct;
			loopcount++;
		}

	}
}
