/**
 * Builds and scores candidate moves for one side at one search node, adding each to the Sasite
 * list with a flag word and a priority. Set must run first: it fixes the side and the previous
 * move, clears every per-square scratch array and fills escape with bonuses for own pieces under
 * attack. QuickSasite adds replies to the previous move, and BasicMove runs one generator per
 * piece family, then the drop generator, then sorts and caps the list. Board moves are encoded as
 * from*128+to, plus 32768 for the promoted form; drops use the hand kind 0..6 as the from field.
 * Atari and AteKoma return their flags through the shared tempflag, so callers read it straight
 * after each call.
 */
public class MakeSasite extends MakeBase {

	/** drop kinds 0..6 mapped to piece types */
	private int[] data=new int[]{BannData.FU,BannData.KY,BannData.KE,BannData.GI,BannData.KI,BannData.KA,BannData.HI};
	/** move offsets per piece type, 9 slots each at (koma-1)*9, terminated by 0 */
	private int[] mover=new int[]{
		-1,0,0,0,0,0,0,0,0,
		-1,0,0,0,0,0,0,0,0,
		8,-12,0,0,0,0,0,0,0,
		9,-1,-11,11,-9,0,0,0,0,
		9,-11,11,-9,0,0,0,0,0,
		-1,10,-10,1,0,0,0,0,0,
		9,-1,-11,10,-10,1,0,0,0,
		9,-1,-11,10,-10,1,0,0,0,
		9,-1,-11,10,-10,1,0,0,0,
		9,-1,-11,10,-10,1,0,0,0,
		9,-11,11,-9,-1,1,10,-10,0,
		-1,10,-10,1,9,-11,11,-9,0,
		9,-1,-11,10,-10,1,0,0,0,
		9,-1,-11,10,-10,11,1,-9,0};
	/**
	 * Rank per piece type, compared in AteKoma: a piece counts as threatening an enemy piece whose
	 * rank is at least its own, even when it does not outnumber the defenders.
	 */
	private int[] erank=new int[]{0,1,2,3,4,5,5,2,2,3,4,5,5,4,5};
	/**
	 * Bonus table for board moves; indices 0, 1, 2, 3, 4, 5, 6 and 13 are read by the generators,
	 * GetPosPriority and AteKoma.
	 */
	private int[] etcprior=new int[]{5,5,5,5,5,5,2,10,5,5,5,5,5,0,0};
	/**
	 * Bonus table for drops, read by AttackKomaDetail and AttackKomaDetailFU at indices 0, 1, 2,
	 * 3, 4, 9, 11, 12 and 13.
	 */
	private int[] etcutiprior=new int[]{10,20,25,5,5,5,5,5,5,5,5,2,2,2,0};
	/**
	 * Per-type values passed to GetMinMax and Atari2 and added to utinow in the drop checks;
	 * indexed by the absolute board value of a piece.
	 */
	private int[] defaulttoku=new int[]{0,50,100,150,200,305,500,50,100,150,200,400,550,250,1000};
	/**
	 * Base priority added for every board move of a piece type.
	 */
	private int[] komaprior=new int[]{0,1,0,1,1,1,1,1,1,1,1,1,1,1,1};
	/**
	 * Read only by UtiKY: an own piece of a type marked true does not end the backward scan from a
	 * target, so drop squares beyond it are still tried.
	 */
	private boolean[] through=new boolean[]{false,true,true,false,true,false,true,
		           true,true,true,true,true,true,true,true};
	/**
	 * pos and pos2 are the side indexes passed to bann queries for the mover and the opponent;
	 * UtiKE tests pos against 0 and 1.
	 */
	private int pos,pos2;
	/**
	 * Sign of the side to move (+1 or -1). Offsets are multiplied by it, and getbann(z)*teban > 0
	 * marks an own piece, < 0 an enemy piece.
	 */
	private int teban;
	/**
	 * Code of the move that led to this node (route.te[depth-1]), or 0 at depth 0; NXY(before) is
	 * the square it ended on.
	 */
	private int before;
	private int depth;

	private BestData route;

	/**
	 * escape[n] holds the Atari2 bonus for an own piece attacked on square n; moving that piece or
	 * reaching n collects it. escape2 is cleared in Set and only read in AteKoma.
	 */
	private int []escape,escape2;
	/**
	 * Squares reached by the piece that just moved, as listed by OldKikiArray, ended by -1.
	 */
	private int []oldkiki;
	/**
	 * 1 on every square listed in oldkiki; AteKoma adds etcprior[6] for moves that reach such a
	 * square.
	 */
	private int []oldkikibann;

	/**
	 * Every per-square array has 100 entries, so squares are indexed directly (SetAtariArray scans
	 * 11..99).
	 */
	public MakeSasite(BannData _bann) {
		bann = _bann;
		escape=new int[100];
		escape2=new int[100];
		oldkiki=new int[100];
		oldkikibann=new int[100];
		attackplace=new int[100];
		sumi=new int[100];
		combo=new int[100];
		utisumi=new int[100];
		utinow=new int[100];
		utiflag1=new int[100];
		utiflag2=new int[100];
	}

	/**
	 * Must be called before QuickSasite or BasicMove; all generators read the side, the previous
	 * move, depth and the cleared arrays set here.
	 */
	public void Set(BestData _route,int _teban,Sasite _sasite,int _depth) {
		teban=_teban;
		pos=BannData.POS(teban);
		pos2=BannData.RPOS(teban);
		this.sasite=_sasite;
		// At the root there is no previous move, so before is 0 and the checks tied to the last
		// destination compare against NXY(0).
		if (_depth==0) {
			before=0;
		} else {
			before=_route.te[_depth-1];
		}
		depth=_depth;
		// The caches (utisumi bits, combo bits, sumi marks) and the bonus arrays are only valid
		// within one Set, so all of them are reset here.
		for (int n=0;n<100;n++) {
			oldkiki[n]=0;
			oldkikibann[n]=0;
			escape[n]=0;
			escape2[n]=0;
			sumi[n]=0;
			combo[n]=0;
			utisumi[n]=0;
			utinow[n]=0;
			utiflag1[n]=0;
			utiflag2[n]=0;
		}
		// Must come after the clearing loop, since it writes escape.
		SetAtariArray();
	}

	/**
	 * Adds the replies to the previous move: captures of the piece that just moved and moves of
	 * own pieces that piece now reaches.
	 */
	public void QuickSasite() {
		int topos;
		topos=BannData.OXY(before);

		// topos is the square the previous move ended on; 0 skips the whole reply step.
		topos=BannData.NXY(before);
		if (topos!=0) {
			OldKikiArray(topos);
			// Captures are tried only when the mover has at least one attacker on that square.
			if (bann.getallkikinum(pos,topos)!=0)
				TyokuzenTori(topos);
			TyokuzenNige(topos);
		}
	}

	/**
	 * Generators run in a fixed order, and drops come last; the order matters because they all
	 * write into the same Sasite.
	 */
	public void BasicMove() {
		Fu();
		Kyou();
		Kei();
		Gin();
		Kin();
		Nari();
		Ou();
		Kaku();
		Hisya();
		AttackUti();

		// Sorting runs before the cap, so the entries kept are the first 50 after sorting.
		sasite.PrioritySortDown();
		// Only nodes deeper than 1 are capped; depth 0 and 1 keep every generated move.
		if (depth>1 && sasite.num>50) {
			sasite.num=50;
			sasite.allnum=50;
		}
	}

	/**
	 * Records in oldkiki and oldkikibann the squares that the piece on topos attacks.
	 */
	public void OldKikiArray(int topos) {
		int koma=Math.abs(bann.getbann(topos));
		int num=0;
		boolean th=false;
		// sliding pieces keep going through empty squares
		if (koma==BannData.KY || koma==BannData.KA || koma==BannData.HI || koma==BannData.UM || koma==BannData.RY)
			th=true;
		// Offsets are subtracted rather than added because the piece belongs to the opponent,
		// whose forward direction is the mover's backward one.
		for (int n=0;mover[(koma-1)*9+n]!=0;n++) {
			for (int z2=topos-mover[(koma-1)*9+n]*teban;;z2=z2-mover[(koma-1)*9+n]*teban) {
				if (bann.isbangai(z2)) {
					oldkiki[num++]=z2;
					oldkikibann[z2]=1;
					// An occupied square is recorded and then ends the ray. A stepping piece (th
					// false) also ends after its first square.
					if (bann.getbann(z2)!=0) break;
					if (!th) break;
				} else
					break;
			}
		}
		// Ends the list for TyokuzenNige.
		oldkiki[num]=-1;
	}

	/**
	 * Adds captures on z with flag QUICK and priority 50. Captures that Atari flags MINUS are
	 * skipped.
	 */
	public void TyokuzenTori(int z) {
		int from,len;
		int flag=0;
		len=bann.getkikinum(pos,z);
		for (int n=0;n<len;n++) {
			from=bann.getkikiplace(pos,z,n);
			Atari(teban,from*128+z);
			flag=tempflag;
			if ((flag&MakeAll.MINUS)==0) {
				// isnari appears to return 0, 1 or another value: 0 adds only the plain capture, 1
				// only the promoted one, and any other value adds both.
				if (bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=1)
					sasite.Add(from*128+z,MakeAll.QUICK,50);
				if (bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=0)
					sasite.Add(from*128+z+32768,MakeAll.QUICK,50);
			}
		}
		// A second attacker list is scanned; only entries whose square is at most BannData.KANSETU
		// are used as move origins.
		len=bann.getkikinum2(pos,z);
		for (int n=0;n<len;n++) {
			from=bann.getkikiplace2(pos,z,n);
			if (from<=BannData.KANSETU) {
				Atari(teban,from*128+z);
				flag=tempflag;
				if ((flag&MakeAll.MINUS)==0) {
					if (bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=1)
						sasite.Add(from*128+z,MakeAll.QUICK,50);
					if (bann.isnari(pos,Math.abs(bann.getbann(from)),bann.getbanny(from),bann.getbanny(z))!=0)
						sasite.Add(from*128+z+32768,MakeAll.QUICK,50);
				}
			}
		}
	}

	/**
	 * For each square in oldkiki holding an own piece whose type code is at least 4, generates
	 * that piece's moves through RandomMove without forcing them.
	 */
	public void TyokuzenNige(int topos) {
		int zxy;

		for (int n=0;oldkiki[n]!=-1;n++) {
			zxy=oldkiki[n];
			if (bann.isbangai(zxy)) {
				if (bann.getbann(zxy)*teban>=4)
					RandomMove(zxy,false);
			}
		}
	}

	/**
	 * Generates every move of the piece on z. Moves flagged TADA or MINUS by Atari are dropped
	 * unless isabso is true, and each move gets priority 0.
	 */
	public void RandomMove(int z,boolean isabso) {
		int from=z,zxy,flag,koma;
		koma=Math.abs(bann.getbann(z));
		if (koma==BannData.KY || koma==BannData.KA || koma==BannData.HI || koma==BannData.UM || koma==BannData.RY) {
			// sliding pieces: only the first four directions are followed
			for (int n=0;mover[(koma-1)*9+n]!=0 && n<=3;n++) {
				zxy=from+mover[(koma-1)*9+n]*teban;
				// A ray runs over empty squares, stops before an own piece, and ends after the
				// first enemy piece it captures (the break below).
				while (bann.isbangai(zxy) && bann.getbann(zxy)*teban<=0) {
					flag=0;
					if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0)
					 {Atari(teban,from*128+zxy); flag=tempflag;}
					// Atari runs only on occupied or opponent-attacked squares; other moves keep
					// flag 0 and always pass this test.
					if ((flag & (MakeAll.TADA|MakeAll.MINUS))==0 || isabso) {
						// Unlike the main generators, exactly one form is added: promoted when
						// isnari returns 1, plain otherwise.
						if (bann.isnari(pos,koma,bann.getbanny(from),bann.getbanny(zxy))!=1)
							sasite.Add(from*128+zxy,flag,0);
						else
							sasite.Add(from*128+zxy+32768,flag,0);
					}
					if (bann.getbann(zxy)!=0) break;
					zxy=zxy+mover[(koma-1)*9+n]*teban;
				}
			}
		} else {
			// Steppers use every offset in their row, whereas the slider branch above reads at
			// most four rays per piece.
			for (int n=0;mover[(koma-1)*9+n]!=0;n++) {
				zxy=from+mover[(koma-1)*9+n]*teban;
				flag=0;
				if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0)
				{Atari(teban,from*128+zxy); flag=tempflag;}
				if ((flag & (MakeAll.TADA|MakeAll.MINUS))==0 || isabso) {
					if (bann.isbangai(zxy) && bann.getbann(zxy)*teban<=0) {
						if (bann.isnari(pos,koma,bann.getbanny(from),bann.getbanny(zxy))!=1)
							sasite.Add(from*128+zxy,flag,0);
						else
							sasite.Add(from*128+zxy+32768,flag,0);
					}
				}
			}
		}
	}

	/**
	 * Each FU steps once, by mover[0]*teban, onto an empty or enemy square.
	 */
	public void Fu() {
		int z,number;
		int komapos,zxy;
		int flag,exprior,baseprior;
		number=bann.getkomanum(pos,BannData.FU);
		for (z=0;z<number;z++) {
			komapos=bann.getkomap(pos,BannData.FU,z);
			zxy=komapos+mover[0]*teban;
			if (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
				flag=0; exprior=0; baseprior=0;
				baseprior=GetPosPriority(zxy,BannData.FU);
				baseprior+=komaprior[BannData.FU];
				// Bonus of 2 when the mover already has two or more attackers on the destination.
				if (bann.getallkikinum(pos,zxy)>1) baseprior+=2;
				if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0) {
					baseprior+=Atari(teban,komapos*128+zxy);
					flag=tempflag;
				}
				// Whenever isnari allows promotion, only the promoted move is added, scored with
				// etcprior[0] and AteKoma as TO.
				if (bann.isnari(pos,BannData.FU,bann.getbanny(komapos),bann.getbanny(zxy))!=0) {
					if ((flag&MakeAll.MINUS)==0) {exprior+=etcprior[0]; exprior+=AteKoma(zxy,BannData.TO); flag|=tempflag;}
					sasite.Add(komapos*128+zxy+32768,flag,exprior+baseprior);
				} else {
					if ((flag&MakeAll.MINUS)==0) {exprior+=AteKoma(zxy,BannData.FU); flag|=tempflag;}
					sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
				}
			}
		}
	}

	/**
	 * KY slides along mover[9] until it leaves the board, meets an own piece, or captures.
	 */
	public void Kyou() {
		int komapos,zxy,z,number;

		number=bann.getkomanum(pos,BannData.KY);
		for (z=0;z<number;z++) {
			komapos=bann.getkomap(pos,BannData.KY,z);
			zxy=komapos+mover[(2-1)*9]*teban;
			while (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
				int flag=0;
				int exprior=0;
				int baseprior=0;
				baseprior+=komaprior[BannData.KY];
				baseprior+=GetPosPriority(zxy,BannData.KY);
				if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0) {
					// Here Atari's result goes into exprior, not baseprior; both are summed in
					// Add, so the total is the same.
					exprior+=Atari(teban,komapos*128+zxy);
					flag=tempflag;
				}
				// escape[komapos] is a bonus for moving a piece that SetAtariArray found attacked. It
				// is added only when the move itself is not flagged MINUS.
				if ((flag&MakeAll.MINUS)==0) exprior+=escape[komapos];
				// The plain move is added only when isnari is 0. Where promotion is optional or
				// forced, only the promoted move is added, with 20 extra priority.
				if (bann.isnari(pos,BannData.KY,bann.getbanny(komapos),bann.getbanny(zxy))==0) {
					sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
				}
				if (bann.isnari(pos,BannData.KY,bann.getbanny(komapos),bann.getbanny(zxy))!=0) {
					if ((flag&MakeAll.MINUS)==0) {exprior+=etcprior[0]; exprior+=AteKoma(zxy,BannData.NY); flag|=tempflag;}
					sasite.Add(komapos*128+zxy+32768,flag,exprior+baseprior+20);
				}
				// A capture ends the ray after its moves are added.
				if (bann.getbann(zxy)!=0) break;
				zxy=zxy+mover[(2-1)*9]*teban;
			}
		}
	}

	/**
	 * Each KE tries the two offsets of mover row 3.
	 */
	public void Kei() {
		int komapos,zxy,z,number;
		number=bann.getkomanum(pos,BannData.KE);
		for (z=0;z<number;z++) {
			komapos=bann.getkomap(pos,BannData.KE,z);
			for (int z2=0;mover[(3-1)*9+z2]!=0;z2++) {
				zxy=komapos+mover[(3-1)*9+z2]*teban;
				if (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
					int flag=0;
					int exprior=0;
					int baseprior=0;
					baseprior+=GetPosPriority(zxy,BannData.KE);
					baseprior+=komaprior[BannData.KE];
					if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0) {
						baseprior+=Atari(teban,komapos*128+zxy);
						flag=tempflag;
					}
					if ((flag&MakeAll.MINUS)==0) baseprior+=escape[komapos];
					if (bann.isnari(pos,BannData.KE,bann.getbanny(komapos),bann.getbanny(zxy))!=1) {
						if ((flag&MakeAll.MINUS)==0) {exprior+=AteKoma(zxy,BannData.KE); flag|=tempflag;}
						sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
					}
					// exprior is not cleared before this block. When isnari allows both forms, the
					// promoted move's score includes the KE AteKoma result, etcprior[0] and the NK
					// result.
					if (bann.isnari(pos,BannData.KE,bann.getbanny(komapos),bann.getbanny(zxy))!=0) {
						if ((flag&MakeAll.MINUS)==0) {exprior+=etcprior[0]; exprior+=AteKoma(zxy,BannData.NK); flag|=tempflag;}
						sasite.Add(komapos*128+zxy+32768,flag,exprior+baseprior);
					}
				}
			}
		}
	}

	/**
	 * GI steps along the five offsets of mover row 4; the plain move is always added and the
	 * promoted one only where isnari is nonzero.
	 */
	public void Gin() {
		int komapos,zxy,z,number;
		int flag,baseprior,exprior;
		number=bann.getkomanum(pos,BannData.GI);
		for (z=0;z<number;z++) {
			komapos=bann.getkomap(pos,BannData.GI,z);
			for (int z2=0;mover[(4-1)*9+z2]!=0;z2++) {
				zxy=komapos+mover[(4-1)*9+z2]*teban;
				if (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
					baseprior=0;exprior=0;flag=0;
					baseprior+=GetPosPriority(zxy,BannData.GI);
					baseprior+=komaprior[BannData.GI];
					if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0) {
						baseprior+=Atari(teban,komapos*128+zxy);
						flag=tempflag;
					}
					if ((flag&MakeAll.MINUS)==0) baseprior+=escape[komapos];
					if ((flag&MakeAll.MINUS)==0) {
						exprior+=AteKoma(zxy,BannData.GI); flag|=tempflag;
					}
					sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
					if (bann.isnari(pos,BannData.GI,bann.getbanny(komapos),bann.getbanny(zxy))!=0) {
						// Here exprior is replaced, not added to. flag keeps the bits from the
						// first AteKoma and adds the NG ones.
						if ((flag&MakeAll.MINUS)==0) {exprior=AteKoma(zxy,BannData.NG); flag|=tempflag;}
						sasite.Add(komapos*128+zxy+32768,flag,exprior+baseprior);
					}
				}
			}
		}
	}

	/**
	 * Moves follow mover row 13 (offset 108), whatever the value of BannData.KI, and there is no
	 * promotion.
	 */
	public void Kin() {
		int komapos,zxy,z,number;
		int flag,baseprior,exprior;
		number=bann.getkomanum(pos,BannData.KI);
		for (z=0;z<number;z++) {
			komapos=bann.getkomap(pos,BannData.KI,z);
			for (int z2=0;mover[(13-1)*9+z2]!=0;z2++) {
				zxy=komapos+mover[(13-1)*9+z2]*teban;
				if (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
					flag=0;baseprior=0;exprior=0;
					baseprior+=GetPosPriority(zxy,BannData.KI);
					baseprior+=komaprior[BannData.KI];
					if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0) {
						baseprior+=Atari(teban,komapos*128+zxy);
						flag=tempflag;
					}
					if ((flag&MakeAll.MINUS)==0) baseprior+=escape[komapos];
					if ((flag&MakeAll.MINUS)==0) {
						exprior=AteKoma(zxy,BannData.KI); flag|=tempflag;
					}
					sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
				}
			}
		}
	}

	/**
	 * Only the first OU of the mover is moved, onto squares the opponent does not attack; no Atari
	 * or escape bonus is used.
	 */
	public void Ou() {
		int zxy,flag,komapos,exprior,baseprior;
		komapos=bann.getkomap(pos,BannData.OU,0);
		baseprior=0;
		baseprior+=komaprior[BannData.OU];
		for (int z2=0;mover[(14-1)*9+z2]!=0;z2++) {
			zxy=komapos+mover[(14-1)*9+z2]*teban;
			flag=0;exprior=0;
			if (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
				// The attack check makes every square attacked by the opponent skipped, so each
				// added move has the AteKoma flags only.
				if (bann.getallkikinum(pos2,zxy)==0) {
					exprior+=defaulttoku[Math.abs(bann.getbann(zxy))];
					exprior=AteKoma(zxy,BannData.OU);
					flag|=tempflag;
					sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
				}
			}
		}
	}

	/**
	 * Piece types 7 to 10 move with mover rows 7 to 10, all with the same six offsets, and never
	 * promote.
	 */
	public void Nari() {
		int komapos,zxy,number;
		// Example: type 9 reads mover from (9-1)*9 = 72.
		for (int n=7;n<=10;n++) {
			number=bann.getkomanum(pos,n);
			for (int z=0;z<number;z++) {
				komapos=bann.getkomap(pos,n,z);
				for (int z2=0;mover[(n-1)*9+z2]!=0;z2++) {
					zxy=komapos+mover[(n-1)*9+z2]*teban;
					if (bann.isbangai(zxy) && teban*bann.getbann(zxy)<=0) {
						int baseprior=0;
						int exprior=0;
						int flag=0;
						baseprior+=komaprior[n];
						baseprior+=GetPosPriority(zxy,n);
						if (bann.getbann(zxy)!=0 || bann.getallkikinum(pos2,zxy)!=0) {
							baseprior+=Atari(teban,komapos*128+zxy);
							flag=tempflag;
						}
						if ((flag&MakeAll.MINUS)==0) baseprior+=escape[komapos];
						if ((flag&MakeAll.MINUS)==0) {
							exprior=AteKoma(zxy,n);
							flag|=tempflag;
						}
						sasite.Add(komapos*128+zxy,flag,exprior+baseprior);
					}
				}
			}
		}
	}

	/**
	 * KA and UM share mover row 11: the four diagonal rays first, then four one-step orthogonal
	 * offsets that only UM uses.
	 */
	public void Kaku() {
		int komapos;
		int flag,baseprior,exprior,maxnum;
		int kakunum=bann.getkomanum(pos,BannData.KA);
		int umanum=bann.getkomanum(pos,BannData.UM);

		maxnum=kakunum+umanum;
		for (int z=0;z<maxnum;z++) {
			if (z<kakunum)
				komapos=bann.getkomap(pos,BannData.KA,z);
			else
				komapos=bann.getkomap(pos,BannData.UM,z-kakunum);
			for (int z2=0;mover[10*9+z2]!=0;z2++) {
				// an unpromoted bishop has only the four diagonal directions
				if (z2>=4 && Math.abs(bann.getbann(komapos))==BannData.KA) break;
				for (int z3=komapos+mover[10*9+z2]*teban;;z3=z3+mover[10*9+z2]*teban) {
					if (bann.isbangai(z3) && teban*bann.getbann(z3)<=0) {
						baseprior=0;exprior=0;flag=0;
						baseprior+=GetPosPriority(z3,BannData.KA);
						baseprior+=komaprior[BannData.KA];
						if (bann.getbann(z3)!=0 || bann.getallkikinum(pos2,z3)!=0) {
							baseprior+=Atari(teban,komapos*128+z3);
							flag=tempflag;
						}
						// For this family the escape bonus is also withheld on TADA moves.
						if ((flag&(MakeAll.MINUS|MakeAll.TADA))==0) baseprior+=escape[komapos];
						// Only KA pieces (z < kakunum) can promote. When isnari is nonzero only
						// the promoted move is added; otherwise the plain move with exprior 0.
						if (z<kakunum && bann.isnari(pos,BannData.KA,bann.getbanny(komapos),bann.getbanny(z3))!=0) {
							if ((flag&MakeAll.MINUS)==0) {exprior+=etcprior[1]; exprior=AteKoma(z3,BannData.UM); flag|=tempflag;}
							sasite.Add(komapos*128+z3+32768,flag,exprior+baseprior);
						} else {
							exprior=0;
							sasite.Add(komapos*128+z3,flag,exprior+baseprior);
						}
						if (bann.getbann(z3)!=0) break;
						// the extra directions of a promoted bishop are single steps
						if (z2>=4) break;
					} else
						break;
				}
			}
		}
	}

	/**
	 * HI and RY share mover row 12: orthogonal rays first, then diagonal single steps used only by
	 * RY.
	 */
	public void Hisya() {
		int komapos,z;
		int hisyanum=bann.getkomanum(pos,BannData.HI);
		int ryunum=bann.getkomanum(pos,BannData.RY);
		int maxnum=hisyanum+ryunum;
		for (z=0;z<maxnum;z++) {
			if (z<hisyanum)
				komapos=bann.getkomap(pos,BannData.HI,z);
			else
				komapos=bann.getkomap(pos,BannData.RY,z-hisyanum);
			for (int z2=0;mover[11*9+z2]!=0;z2++) {
				// an unpromoted rook has only the four orthogonal directions
				if (z2>=4 && Math.abs(bann.getbann(komapos))==BannData.HI) break;
				for (int z3=komapos+mover[11*9+z2]*teban;;z3=z3+mover[11*9+z2]*teban) {
					if (bann.isbangai(z3) && teban*bann.getbann(z3)<=0) {
						int baseprior=0;
						int exprior=0;
						int flag=0;
						baseprior+=GetPosPriority(z3,BannData.HI);
						baseprior+=komaprior[BannData.HI];
						if (bann.getbann(z3)!=0 || bann.getallkikinum(pos2,z3)!=0) {
							baseprior+=Atari(teban,komapos*128+z3);
							flag=tempflag;
						}
						if ((flag&MakeAll.MINUS)==0) baseprior+=escape[komapos];
						// As in Kaku, only the unpromoted pieces (z < hisyanum) promote, and then
						// only the promoted form is added.
						if (z<hisyanum && bann.isnari(pos,BannData.HI,bann.getbanny(komapos),bann.getbanny(z3))!=0) {
							if ((flag&MakeAll.MINUS)==0) {exprior+=etcprior[1]; exprior=AteKoma(z3,BannData.RY); flag|=tempflag;}
							sasite.Add(komapos*128+z3+32768,flag,exprior+baseprior);
						} else {
							sasite.Add(komapos*128+z3,flag,exprior+baseprior);
						}
						if (bann.getbann(z3)!=0) break;
						// the extra directions of a promoted rook are single steps
						if (z2>=4) break;
					} else
						break;
				}
			}
		}
	}

	/**
	 * Collects drop target squares into attackplace, then runs one Uti method for each kind held
	 * in hand.
	 */
	public void AttackUti() {
		int n,num=0,tgpos;
		// Returns at once when no kind in data[0..6] is held.
		for (n=0;n<7;n++) {
			if (bann.getmotidata(pos,data[n])!=0) break;
		}
		if (n==7) return;
		for (n=1;n<=14;n++) {
			for (int n2=0;n2<bann.getkomanum(pos2,n);n2++) {
				tgpos=bann.getkomap(pos2,n,n2);
				// Every opponent piece square of types 1..14 becomes a target; sumi prevents
				// listing a square twice.
				sumi[tgpos]=1;
				attackplace[num++]=tgpos;
				// For targets of type 4 or more inside the mover's enemy rows (y <= 3 for teban 1,
				// y >= 7 for teban -1), up to five squares around them are also listed.
				if (teban==1 && bann.getbanny(tgpos)<=3 || teban==-1 && bann.getbanny(tgpos)>=7) {
					if (n<4) continue;
					for (int z=0;z<5;z++) {
						// The squares come from the first five offsets of mover row 13, subtracted
						// so that they are seen from the opponent's side.
						tgpos=bann.getkomap(pos2,n,n2)-mover[108+z]*teban;
						if (bann.isbangai(tgpos)) {
							if (sumi[tgpos]==0) {
								// Below the root, a square around a target other than type 14 is
								// skipped when the opponent has more attackers on it than the
								// mover.
								if (depth!=0 && n!=14) {
									if (bann.getallkikinum(pos,tgpos)<bann.getallkikinum(pos2,tgpos)) continue;
								}
								sumi[tgpos]=1;
								attackplace[num++]=tgpos;
							}
						}
					}
				}
			}
		}
		// Ends the list; every Uti loop stops at -1.
		attackplace[num]=-1;
		if (bann.getmotidata(pos,BannData.FU)!=0) {
			UtiFU(attackplace);
		}
		if (bann.getmotidata(pos,BannData.KY)!=0) {
			UtiKY(attackplace);
		}
		if (bann.getmotidata(pos,BannData.KE)!=0) {
			UtiKE(attackplace);
		}
		if (bann.getmotidata(pos,BannData.GI)!=0) {
			UtiGI(attackplace);
		}
		if (bann.getmotidata(pos,BannData.KI)!=0) {
			UtiKI(attackplace);
		}
		if (bann.getmotidata(pos,BannData.KA)!=0) {
			UtiKA(attackplace);
		}
		if (bann.getmotidata(pos,BannData.HI)!=0) {
			UtiHI(attackplace);
		}
	}
	private int []attackplace;
	private int []sumi,combo;
	private int []utisumi,utinow,utiflag1,utiflag2;

	/**
	 * Tries a FU drop on the square just behind each target, from which it would attack that
	 * target.
	 */
	public void UtiFU(int []attackplace) {
		int n,topos,tgpos,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			// The cache test reads sumi, which AttackUti only sets to 1, so AtariUtiMainTG runs
			// again for each target here.
			if ((sumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			// Targets whose column makes isnihu true get no FU drop.
			if (bann.isnihu(pos,bann.getbannx(tgpos)))
				continue;
			topos=tgpos;
			topos=topos-mover[0]*teban;
			// For FU any occupied target counts as BIG. The threshold rises with the dropped kind:
			// 2 for KY, 3 for KE, 4 for GI and KI, 5 for KA and HI.
			if (Math.abs(bann.getbann(tgpos))>=1) tgflag|=MakeAll.BIG;
			if (bann.isbangai(topos) && bann.getbann(topos)==0) {
				AttackKomaDetailFU(topos,tgpos,0,tgflag);
			}
		}
	}

	/**
	 * Walks backward from each target along mover[9] and offers every empty square as a KY drop.
	 */
	public void UtiKY(int []attackplace) {
		int n,topos,tgpos,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			if ((utisumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			if (Math.abs(bann.getbann(tgpos))>=2) tgflag|=MakeAll.BIG;
			topos=tgpos;
			// The walk goes on over empty squares and over own pieces marked in through, and stops
			// at an enemy piece or any other own piece.
			while (bann.isbangai(topos)) {
				topos=topos-mover[9]*teban;
				if (bann.isbangai(topos) && bann.getbann(topos)==0) {
					AttackKomaDetail(topos,tgpos,1,tgflag);
				} else if (bann.getbann(topos)*teban < 0 || !through[Math.abs(bann.getbann(topos))]) {
					break;
				}
			}
		}
	}

	/**
	 * Offers KE drops on the two squares from which a KE would attack the target.
	 */
	public void UtiKE(int []attackplace) {
		int n,topos,tgpos,k,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			if ((utisumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			if (Math.abs(bann.getbann(tgpos))>=3) tgflag|=MakeAll.BIG;
			// Targets at y >= 8 for pos 0 or y <= 2 for pos 1 are skipped.
			if (pos==0 && bann.getbanny(tgpos)>=8) continue;
			if (pos==1 && bann.getbanny(tgpos)<=2) continue;
			for (k=0;k<2;k++) {
				topos=tgpos;
				topos=topos-mover[18+k]*teban;
				if (bann.isbangai(topos) && bann.getbann(topos)==0) {
					AttackKomaDetail(topos,tgpos,2,tgflag);
				}
			}
		}
	}

	/**
	 * Offers GI drops on the five squares from which a GI would attack the target.
	 */
	public void UtiGI(int []attackplace) {
		int n,topos,tgpos,k,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			if ((utisumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			if (Math.abs(bann.getbann(tgpos))>=4) tgflag|=MakeAll.BIG;
			for (k=0;mover[27+k]!=0;k++) {
				topos=tgpos;
				// Of the five silver-move offsets, the first three mark the drop as COVER. That bit
				// stays set on tgflag for the remaining offsets of the same target.
				if (k<=2)
					tgflag|=MakeAll.COVER;
				topos=topos-mover[27+k]*teban;
				if (bann.isbangai(topos) && bann.getbann(topos)==0) {
					AttackKomaDetail(topos,tgpos,3,tgflag);
				}
			}
		}
	}

	/**
	 * Offers KI drops on the six squares from mover row 13, with COVER set the same way as in
	 * UtiGI.
	 */
	public void UtiKI(int []attackplace) {
		int n,topos,tgpos,k,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			if ((utisumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			if (Math.abs(bann.getbann(tgpos))>=4) tgflag|=MakeAll.BIG;
			for (k=0;mover[108+k]!=0;k++) {
				topos=tgpos;
				if (k<=2)
					tgflag|=MakeAll.COVER;
				topos=topos-mover[108+k]*teban;
				if (bann.isbangai(topos) && bann.getbann(topos)==0) {
					AttackKomaDetail(topos,tgpos,4,tgflag);
				}
			}
		}
	}

	/**
	 * Offers KA drops on every empty square along each backward diagonal from the target, up to
	 * the first occupied or unusable square.
	 */
	public void UtiKA(int []attackplace) {
		int n,topos,tgpos,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			if ((utisumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			if (Math.abs(bann.getbann(tgpos))>=5) tgflag|=MakeAll.BIG;
			for (int k=0;mover[36+k]!=0;k++) {
				topos=tgpos;
				// The inner loop ends at the first square that is occupied or fails isbangai.
				for (;;) {
					topos=topos-mover[36+k]*teban;
					if (bann.isbangai(topos) && bann.getbann(topos)==0) {
						AttackKomaDetail(topos,tgpos,5,tgflag);
					} else
						break;
				}
			}
		}
	}

	/**
	 * Offers HI drops along the four orthogonal rays of mover row 6, the same way as UtiKA.
	 */
	public void UtiHI(int []attackplace) {
		int n,topos,tgpos,tgflag=0;
		for (n=0;attackplace[n]!=-1;n++) {
			tgpos=attackplace[n];
			if ((utisumi[tgpos]&2)==0)
				tgflag=AtariUtiMainTG(tgpos);
			else
				tgflag=utiflag2[tgpos];
			for (int k=0;mover[45+k]!=0;k++) {
				topos=tgpos;
				// BIG is tested inside the ray loop, but tgflag is the same for every ray of one
				// target.
				if (Math.abs(bann.getbann(tgpos))>=5) tgflag|=MakeAll.BIG;
				for (;;) {
					topos=topos-mover[45+k]*teban;
					if (bann.isbangai(topos) && bann.getbann(topos)==0) {
						AttackKomaDetail(topos,tgpos,6,tgflag);
					} else
						break;
				}
			}
		}
	}

	/**
	 * Scores a FU drop on topos against tgpos and adds it with from field 0.
	 */
	public void AttackKomaDetailFU(int topos,int tgpos,int angle,int sflag) {
		int i=0;
		int k;
		int prior=0;

		// Must run first: the TOWIN, TEKIJIN and AROUNDOU tests below read the flags it returns.
		sflag=AtariUtiMain(tgpos,topos,data[i],sflag);

		if ((sflag & MakeAll.TOWIN)!=0) {
			if ((sflag & MakeAll.TEKIJIN)!=0) {
				// Gives etcutiprior[3] once when any of six squares around the target holds an
				// enemy piece of type 4 or more. Example: TOWIN with that neighbour and AROUNDOU
				// gives 5+2+10 = 17.
				for (k=0;k<6;k++) {
					if ((bann.getbann(tgpos+mover[108+k]*teban)*teban<=-4)) {
						prior+=etcutiprior[3];
						break;
					}
				}
			}
			if ((sflag & MakeAll.AROUNDOU)!=0) {
				prior+=etcutiprior[11];
			}
			prior+=etcutiprior[0];
		}
		if ((sflag & MakeAll.TGWIN)!=0) {
			if ((sflag & MakeAll.AROUNDOU)!=0) prior+=etcutiprior[12];
		}
		if (bann.getallkikinum(pos2,tgpos)==1) {
			if ((sflag & MakeAll.AROUNDOU)!=0) prior+=etcutiprior[13];
		}
		// Up to depth 3, targets of type KI, GI or OU add 3.
		if (depth<=3 && (Math.abs(bann.getbann(tgpos))==BannData.KI || Math.abs(bann.getbann(tgpos))==BannData.GI || Math.abs(bann.getbann(tgpos))==BannData.OU)) prior+=3;

		// target is the piece that just moved
		if (BannData.NXY(before)==tgpos) {
			prior+=5;
			sflag|=MakeAll.ABSO;
		}

		// Drop code: kind 0 times 128 plus the drop square.
		sasite.Add(i*128+topos,sflag,prior);
	}

	/**
	 * Scores a drop of kind i (1..6 via data[i]) on topos against tgpos, and adds it unless it is
	 * TADA away from the opponent OU.
	 */
	public void AttackKomaDetail(int topos,int tgpos,int i,int sflag) {
		int k;
		int prior=0;

		sflag=AtariUtiMain(tgpos,topos,data[i],sflag);

		// Every caller passes i from 1 to 6, so TADA drops not next to the opponent OU are never
		// added.
		if ((sflag & MakeAll.TADA)!=0 && (sflag & MakeAll.AROUNDOU)==0) {
			if (i>0) return;
		}

		if ((sflag & MakeAll.TOWIN)!=0) {
			if ((sflag & MakeAll.TEKIJIN)!=0 && (sflag & MakeAll.TGWIN)!=0) {
				for (k=0;k<6;k++) {
					if ((bann.getbann(tgpos+mover[108+k]*teban)*teban<=-4)) {
						prior+=etcutiprior[3];
						break;
					}
				}
			}
			// GI and KI drops (i 3 and 4) get etcutiprior[4] when they also carry AROUNDOU and
			// COVER.
			if ((i==3 || i==4) && (sflag & MakeAll.AROUNDOU)!=0 && (sflag & MakeAll.COVER)!=0) {
				prior+=etcutiprior[4];
			}
			if ((sflag & MakeAll.AROUNDOU)!=0) {
				prior+=etcutiprior[11];
			}
			// case A) big target, case B) undefended target in the enemy camp
			if (((sflag & MakeAll.BIG)!=0) || // case A)
				(bann.getallkikinum(pos2,tgpos)==0 && (sflag & MakeAll.TEKIJIN)!=0)) { // case B)
				prior+=etcutiprior[0];
				// bonus when another drop already hit this square
				if ((combo[topos]&(2<<i))!=0) {
					// Example: a second target hit from the same square gives 25 if an OU was hit
					// before or this target is OU, otherwise 20.
					if ((combo[topos]&(2<<(i*2)))!=0 || Math.abs(bann.getbann(tgpos))==BannData.OU) {
						prior+=etcutiprior[2];
					} else {
						prior+=etcutiprior[1]; 
					}
				}
				// Bit 2<<i marks that a drop of kind i on topos already scored against a target,
				// and bit 2<<(i*2) that the target was OU.
				combo[topos]|=(2<<i);
				if (Math.abs(bann.getbann(tgpos))==BannData.OU) {
					prior+=etcutiprior[9];
					combo[topos]|=(2<<(i*2));
				}
			}
		}
		if ((sflag & MakeAll.TGWIN)!=0) {
			if ((sflag & MakeAll.AROUNDOU)!=0) prior+=etcutiprior[12];
		}
		if (bann.getallkikinum(pos2,tgpos)==1) {
			if ((sflag & MakeAll.AROUNDOU)!=0) prior+=etcutiprior[13];
		}
		// i*128+topos stores the hand kind in the from field, which is how drops are told apart
		// from board moves.
		sasite.Add(i*128+topos,sflag,prior);
	}

	/**
	 * Decides whether the drop square is TOWIN or UTIMINUS. An unattacked square is always TOWIN;
	 * otherwise the cached exchange value in utinow is used, computing it first if needed.
	 */
	public int AtariUtiMain(int tgpos,int topos,int koma,int flag) {
		if (bann.getallkikinum(pos2,topos)==0) {
			flag|=MakeAll.TOWIN;
		} else {
			// Bit 1 of utisumi shows that utinow and utiflag1 are already set for this square.
			if ((utisumi[topos]&1)==0) {
				flag|=AtariUtiSub(topos,koma);
			} else {
				flag|=utiflag1[topos];
				int p=utinow[topos]+defaulttoku[koma];
				// Example: utinow -60 with defaulttoku 50 gives p = -10, so TOWIN. With p > 0 the
				// result is UTIMINUS, unless TEKIJIN is set and p <= 10 or the mover has more
				// attackers.
				if (p>0 && ((flag&MakeAll.TEKIJIN)==0 || p>10 && bann.getallkikinum(pos,topos)<=bann.getallkikinum(pos2,topos))) flag|=MakeAll.UTIMINUS;
				else flag|=MakeAll.TOWIN;
			}
		}
		return flag;
	}

	/**
	 * Computes the flags for one target from attacker counts, rows and distance to the opponent
	 * OU, and caches them in utiflag2.
	 */
	public int AtariUtiMainTG(int tgpos) {
		int flag=0;
		int dx=Math.abs(bann.getbannx(tgpos)-bann.getbannx(bann.getkomap(pos2,BannData.OU,0)));
		int dy=Math.abs(bann.getbanny(tgpos)-bann.getbanny(bann.getkomap(pos2,BannData.OU,0)));
		if (bann.getallkikinum(pos,tgpos)>=bann.getallkikinum(pos2,tgpos)) flag|=MakeAll.TGWIN;
		// For teban -1 the enemy-row test also needs the target within 3 columns of the opponent
		// OU.
		if ((teban==1 && bann.getbanny(tgpos)<=3) || (teban==-1 && bann.getbanny(tgpos)>=7 && dx<=3)) {
			flag|=MakeAll.TEKIJIN;
		}
		if (Math.abs(bann.getbann(tgpos))>=2) flag|=MakeAll.KANA;
		// Distance is measured to the opponent OU, so the OU square itself also gets AROUNDOU.
		if (dx<=1 && dy<=1) flag|=MakeAll.AROUNDOU;
		if (tgpos==bann.getkomap(pos2,BannData.OU,0)) flag|=MakeAll.OUTE;
		if (tgpos==BannData.NXY(before)) flag|=MakeAll.TYOKUATE;
		// Bit 2 of utisumi makes the Uti methods read utiflag2 instead of calling this again.
		utisumi[tgpos]|=2;
		utiflag2[tgpos]=flag;
		return flag;
	}

	/**
	 * Computes the exchange value of square z with GetMinMax for the opponent, caches it in utinow
	 * and utiflag1, then returns TOWIN or UTIMINUS.
	 */
	public int AtariUtiSub(int z,int koma) {
		int flag=0;
		// When the cache is already set, flag stays 0 and only the utinow test below decides.
		if ((utisumi[z]&1)==0) {
			utinow[z]=GetMinMax(-teban,z,defaulttoku);
			flag=tempflag;
			utiflag1[z]=flag;
			utisumi[z]|=1;
		}
		// A TADA or TOWIN result from GetMinMax is returned as is, without the value test.
		if ((flag & MakeAll.TADA)!=0 || (flag & MakeAll.TOWIN)!=0) return flag;
		// Example: utinow -100 plus defaulttoku[koma] 50 gives -50, so TOWIN.
		if (utinow[z]+defaulttoku[koma]<=0) return MakeAll.TOWIN;
		else return MakeAll.UTIMINUS;
	}

	/**
	 * Adds a bonus when square z is next to, or on, the last destination, the mover's OU or the
	 * opponent's OU; etcprior[13] is 0, so the last case adds nothing.
	 */
	public int GetPosPriority(int z,int koma) {
		int ret=0;
		int ou=bann.getkomap(pos,BannData.OU,0);
		int tou=bann.getkomap(pos2,BannData.OU,0);
		int x=bann.getbannx(BannData.NXY(z));
		int y=bann.getbanny(BannData.NXY(z));
		int bx=bann.getbannx(BannData.NXY(before));
		int by=bann.getbanny(BannData.NXY(before));
		int oux=bann.getbannx(BannData.NXY(ou));
		int ouy=bann.getbanny(BannData.NXY(ou));
		int toux=bann.getbannx(BannData.NXY(tou));
		int touy=bann.getbanny(BannData.NXY(tou));
		// Example: a square next to both the last destination and the own OU gets 5+5 = 10.
		if (Math.abs(bx-x)<=1 && Math.abs(by-y)<=1) ret+=etcprior[3];
		if (Math.abs(oux-x)<=1 && Math.abs(ouy-y)<=1) ret+=etcprior[2];
		if (Math.abs(toux-x)<=1 && Math.abs(touy-y)<=1) ret+=etcprior[13];
		return ret;
	}

	/**
	 * Scores the squares one step away that a piece of type koma on z would attack, and leaves ATE
	 * and TYOKUATE in tempflag.
	 */
	public int AteKoma(int z,int koma) {
		int topos;
		int ou=bann.getkomap(pos2,BannData.OU,0);
		int ret=0;
		// Callers must read tempflag right after Atari, since this reset erases it.
		tempflag=0;
		// Only single steps are taken, even for sliding types.
		for (int n=0;mover[(koma-1)*9+n]!=0;n++) {
			topos=z+mover[(koma-1)*9+n]*teban;
			if (bann.isbangai(topos)) {
				if (topos==BannData.NXY(before)) tempflag|=MakeAll.TYOKUATE;
				if (oldkikibann[topos]!=0) ret+=etcprior[6];
				ret+=escape[topos]+escape2[topos];
				// Example: an enemy piece of type 3 or more, next to the enemy OU, scores 5+5+5 =
				// 15 before escape bonuses.
				if (bann.getbann(topos)*teban<0 && (bann.getallkikinum(pos,topos)>bann.getallkikinum(pos2,topos) || erank[koma]<=erank[Math.abs(bann.getbann(topos))])) {
					if (Math.abs(bann.getbann(topos))>=3) {
						tempflag|=MakeAll.ATE;
						ret+=5;
					}
					ret+=etcprior[4];
					// attacked piece is next to the enemy king
					if (Math.abs(bann.getbannx(topos)-bann.getbannx(ou))<=1 && Math.abs(bann.getbanny(topos)-bann.getbanny(ou))<=1) {
						tempflag|=MakeAll.ATE;
						ret+=etcprior[5];
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Fills escape with the Atari2 value for each own piece that the opponent attacks.
	 */
	public void SetAtariArray() {
		int d;
		for (int n=11;n<=99;n++) {
			if (bann.getbann(n)*teban>0 && bann.getallkikinum(pos2,n)!=0) {
				d=Atari2(teban,n,defaulttoku);
				// A zero result leaves the square at 0, as cleared by Set.
				if (d!=0) {
					escape[n]=d;
				}
			}
		}
	}
}
