//盤面を作成するもとになるクラス
public class MakeBase{

	/**
	 * Move list that AddSasite appends to; the caller must set it before AddSasite is used.
	 */
	public Sasite sasite;
	protected BannData bann;

	/**
	 * Side result of Atari and GetMinMax: each clears or overwrites it on entry and sets flag bits
	 * from MakeAll, or 0x800, to describe the exchange. Atari2 leaves it unchanged.
	 */
	public int tempflag;

	/**
	 * Scratch buffers reused on every call, so these methods are not reentrant. Each holds up to
	 * 15 values followed by a -1 terminator.
	 */
	private int[] AT_ex;
	private int[] AT_ex2;
	private int[] AT2_ex;
	private int[] AT2_ex2;
	private int[] data;
	private int[] AT_exchange;
	private int[] erank;

	public MakeBase(){
		// When a move's origin is below 11, the moving piece type is taken from this table by that
		// origin value instead of from the board.
		data = new int [] {BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};
		// Exchange values indexed by the absolute piece code read from the board. Codes 0 to 14
		// are covered; index 0 gives 0 for an empty square.
		AT_exchange = new int[]{0,39,524,629,1049,1499,2099,474,874
			,979,1249,1799,2399,1214,10000};
		// Rank per absolute piece code. Capturing onto a square whose piece ranks 4 or more sets
		// bit 0x800 in tempflag.
		erank = new int[]{0,1,2,3,4,5,5,2,2,3,4,5,5,4,5};
		AT_ex = new int [16];
		AT_ex2 = new int[16];
		AT2_ex = new int[16];
		AT2_ex2 = new int[16];
	}

	/**
	 * Appends at index allnum and increments both allnum and num, so the two counters stay in
	 * step. prob is left at -1 until set later.
	 */
	public void AddSasite(int te,int prior,int flag){
		int num = sasite.allnum;
		sasite.te[num] = te;
		sasite.flag[num] = flag;
		sasite.priority[num] = prior;
		sasite.prob[num] = -1;//デフォルト値

		sasite.allnum++;
		sasite.num++;
	}

	/**
	 * Estimates the material result of the capture sequence on the move's destination and returns
	 * it clamped at 0. If the destination is empty, pos2 covers it and pos has no other cover, it
	 * returns 0 at once with TADA and MINUS set. For a board origin the count must be exactly 1,
	 * because that count includes the moving piece.
	 */
	public int Atari(int teban,int te){
		int pos,pos2,oxy,nxy,num,koma,len,i;

		pos = BannData.POS(teban);
		pos2 = BannData.RPOS(teban);
		tempflag=0;

		oxy = BannData.OXY(te);
		nxy = BannData.NXY(te);
		num = 0;	//累計

		if(bann.getbann(nxy) == 0){
			if(bann.getallkikinum(pos2,nxy) != 0){
				if( (oxy>=11 && bann.getallkikinum(pos,nxy) ==1)
						|| (oxy<11 && bann.getallkikinum(pos,nxy) ==0)) {
					tempflag=MakeAll.TADA;
					tempflag|=MakeAll.MINUS;
					return 0;
				}
			}
		}

		//移動先の駒のランクが高ければフラグを立てる
		if(erank[Math.abs(bann.getbann(nxy))] >= 4) tempflag |= 0x800;

		//Posの駒を格納
		if(oxy >= 11) koma = Math.abs(bann.getbann(oxy));
		else koma = data[oxy];

		if(koma != 0) AT_ex[num++] = AT_exchange[koma];

		len = bann.getkikinum(pos,nxy);
		for(i=0;i<len;i++){
			int kp = bann.getkikiplace(pos,nxy,i);
			// The moving piece is already at AT_ex[0], so it is skipped here to avoid counting it
			// twice.
			if(kp != oxy){
				AT_ex[num++] = AT_exchange[Math.abs(bann.getbann(kp))];
			}
		}

		len = bann.getkikinum2(pos,nxy);
		for(i=0;i<len;i++){
			// Second-list entries are mapped with RKANSETSU before the board is read.
			int kp = BannData.RKANSETSU(bann.getkikiplace2(pos,nxy,i));
			if(kp != oxy){
				AT_ex[num++] = AT_exchange[Math.abs(bann.getbann(kp))];
			}
		}

		// Sorting starts at index 1, so the moving piece stays first and the remaining pieces
		// follow cheapest first.
		KomaInfo.IntSortUp(AT_ex,1,num);
		AT_ex[num] = -1;
		num = 0;

		//REVERSEPOSの駒を格納

		if(bann.getbann(nxy) != 0)
			AT_ex2[num++] = AT_exchange[Math.abs(bann.getbann(nxy))];
		else AT_ex2[num++] = 0;

		len = bann.getkikinum(pos2,nxy);
		for(i=0;i<len;i++){
			int kp = bann.getkikiplace(pos2,nxy,i);
			AT_ex2[num++] = AT_exchange[Math.abs(bann.getbann(kp))];
		}
		len = bann.getkikinum2(pos2,nxy);
		for(i=0;i<len;i++){
			int kp = BannData.RKANSETSU(bann.getkikiplace2(pos2,nxy,i));
			AT_ex2[num++] = AT_exchange[Math.abs(bann.getbann(kp))];
		}
		KomaInfo.IntSortUp(AT_ex2,1,num);
		AT_ex2[num] = -1;

		int max,min,now;
		num = 0;
		now = 0;
		// Starts at minus the moving piece's value: the loss if it is taken and nothing is gained.
		max = -AT_ex[0];	//POSの該当駒を取る

		min = AT_ex2[num];

		// Alternates captures until a side runs out. Example: a piece worth 39 takes a 524 piece
		// that is defended once by a 39 piece. After the capture now is 524, then 485 after the
		// recapture, and the result is 485.
		while(AT_ex[num] != -1){

			//turn succ
			//取られ
			if(num != 0) max = Math.min(min,Math.max(max,now));
			now += AT_ex2[num++];	//取る


			if(AT_ex2[num] == -1) break;
			//	取る（自分の駒をとる）
			min=Math.max(max,Math.min(now,min));
			now -= AT_ex[num-1];	//取られる
		}
		//投げ（仮定：有利ターンを他駒に使う）
		min = Math.max(max,Math.min(now,min));

		// A negative outcome is reported through MINUS, while the return value never goes below 0.
		if(min < 0) tempflag |= MakeAll.MINUS;
		return Math.max(0,min);
	}

	//攻方から見て何手で迫られるか
	//toku:攻方識別用

	protected int Atari2(int teban,int z,int[] toku){
		int pos = BannData.POS(-teban);
		int pos2 = BannData.RPOS(-teban);
		int num,now,min,max,len,i;
		num = 0 ;
		now = min = max = 0;

		//現在の攻方の利きがなければ迫られない
		if(bann.getallkikinum(pos,z) == 0){
			// With no attacker on z, the result is simply the toku value of the piece on z.
			return toku[Math.abs(bann.getbann(z))];
		}


		num = 0;
		len = bann.getkikinum(pos,z);
		for(i=0;i<len;i++){
			AT2_ex[num++] = toku[Math.abs(bann.getbann(bann.getkikiplace(pos,z,i)))];
		}
		len = bann.getkikinum2(pos,z);
		for(i=0;i<len;i++){
			int p= bann.getkikiplace2(pos,z,i);
			// Positions from getkikiplace2 above KANSETU carry an offset that is removed before
			// reading the board.
			if(p > BannData.KANSETU)p -= BannData.KANSETU;
			AT2_ex[num++] = toku[Math.abs(bann.getbann(p))];
		}

		// Attackers are sorted from index 0, but the defender list is sorted from 1 so the
		// occupant of z stays first.
		IntSortUp(AT2_ex,0,num);
		AT2_ex[num++] = -1;
		num = 0;

		//自駒の情報をつめる
		min = AT2_ex2[num++] = toku[Math.abs(bann.getbann(z))];
		len = bann.getkikinum(pos2,z);
		for(i=0;i<len;i++){
			AT2_ex2[num++] = toku[Math.abs(bann.getbann(bann.getkikiplace(pos2,z,i)))];
		}
		len = bann.getkikinum2(pos2,z);
		for(i=0;i<len;i++){
			int p= bann.getkikiplace2(pos2,z,i);
			if(p > BannData.KANSETU)p -= BannData.KANSETU;
			AT2_ex2[num++] = toku[Math.abs(bann.getbann(p))];
		}
		IntSortUp(AT2_ex2,1,num);
		AT2_ex2[num++] = -1;

		num = 0;
		while(AT2_ex[num] != -1){

			//turn succ
			//取られ
			max = Math.min(min,Math.max(max,now));

			now += AT2_ex2[num++];	//取る
			//相手の駒を全部取れる場合は勝ち
			// (相手の駒：AT2_ex[num] == -1）
			if(AT2_ex2[num] == -1) break;	//勝ち

			//	取る
			min=Math.max(max,Math.min(now,min));

			now -= AT2_ex[num-1];	//取られる
		}
		//(仮定：相手の最善手は必ず自分の駒でとる)
		max = Math.min(min,Math.max(max,now));
		return max;

	}

	protected int GetMinMax(int teban,int z,int[] toku){
		int pos = BannData.POS(teban);
		int pos2 = BannData.RPOS(teban);
		int num,now,min,max,len,i;
		num = 0 ;
		now = min = max = 0;
		tempflag=0;

		//旨味場所に自駒の利きがなければ検討無用
		if(bann.getallkikinum(pos2,z) == 0){
			// Without cover from pos2 on z, nothing can be gained there.
			tempflag = (MakeAll.TADA|MakeAll.MINUS);
			return 0;
		}

		//旨味場所にenemyの利きがなければ検討無用（勝ち)
		if(bann.getallkikinum(pos,z) == 0){
			tempflag = MakeAll.TOWIN;
			return 0;
		}

		num = 0;
		len = bann.getkikinum(pos,z);
		for(i=0;i<len;i++){
			AT2_ex[num++] = toku[Math.abs(bann.getbann(bann.getkikiplace(pos,z,i)))];
		}
		len = bann.getkikinum2(pos,z);
		for(i=0;i<len;i++){
			int p= bann.getkikiplace2(pos,z,i);
			if(p > BannData.KANSETU)p -= BannData.KANSETU;
			AT2_ex[num++] = toku[Math.abs(bann.getbann(p))];
		}

		IntSortUp(AT2_ex,0,num);
		AT2_ex[num++] = -1;
		num = 0;

		//BANALを考慮する
		min = AT2_ex2[num++] = toku[Math.abs(bann.getbann(z))];
		len = bann.getkikinum(pos2,z);
		for(i=0;i<len;i++){
			AT2_ex2[num++] = toku[Math.abs(bann.getbann(bann.getkikiplace(pos2,z,i)))];
		}
		len = bann.getkikinum2(pos2,z);
		for(i=0;i<len;i++){
			int p= bann.getkikiplace2(pos2,z,i);
			if(p > BannData.KANSETU)p -= BannData.KANSETU;
			AT2_ex2[num++] = toku[Math.abs(bann.getbann(p))];
		}
		IntSortUp(AT2_ex2,1,num);
		AT2_ex2[num++] = -1;

		num = 0;

		// Unlike Atari2, max and min are updated independently here, not clamped against each
		// other.
		while(AT2_ex[num] != -1){

			//turn succ
			//取られ
			max = Math.max(max,now);

			now += AT2_ex2[num++];	//取る
			//相手の駒を全部取れる場合は勝ち
			// (相手の駒：AT2_ex[num] == -1）
			if(AT2_ex2[num] == -1) break;	//勝ち

			//	取る（自分の駒をとる）
			min=Math.min(now,min);

			now -= AT2_ex[num-1];	//取られる
		}
		//投げ（仮定：有利ターンを他駒に使う）
		min = Math.min(max,Math.min(now,min));
		return min;

	}

	//１から（入れる後ろ注意）

	public static void IntSortUp(int[] e,int index,int num){
		int i,j;
		if(num == 1) return;
		for(i=index+1;i<num;i++){
			j=i;
			while(j>=(index+1) && e[j-1] > e[j]){
				int t = e[j];
				e[j] = e[j-1];
				e[j-1] = t;
				j--;
			}
		}
	}

	/**
	 * Returns false for a FU on a file where isnihu reports a FU. Codes at or below KE are refused
	 * on rank 1, and KE also on rank 2, for teban 1, mirrored to ranks 9 and 8 for -1. Any other
	 * teban value gets only the FU check.
	 */
	public boolean AddKomaHantei(int teban,int koma,int x,int y){

		int lkoma = Math.abs(koma);
		int pos = BannData.POS(teban);

		if (lkoma == BannData.FU && bann.isnihu(pos,x) ){
			return false;
		}

		switch (teban){
			case 1:
				if((lkoma <=BannData.KE && y == 1) || (lkoma == BannData.KE && y ==2) ){
					return false;
				}
				break;
			case -1:
				if((lkoma <=BannData.KE && y == 9) || (lkoma == BannData.KE && y ==8) ){
					return false;
				}
				break;
		}

		return true;

	}

}
