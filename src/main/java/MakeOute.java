/**
 * Generates candidate moves for side teban that attack the OU square of the pos2 side, and a
 * second set of candidates aimed at that square's escapes. Make runs MakeMove first. MakeMove
 * walks the offsets around the square and asks the board for attackers of each target. Make then
 * runs MakeUti, which tries each held piece at offsets from the angle table. When an own piece
 * blocks a line attacker, MakeAkiOute and RandomMove generate that blocker's moves. MakeTumi first
 * marks squares in kiki_flag, and its drop pass then reads them; every candidate ends in
 * AddSasite.
 */
public class MakeOute extends MakeBase {
    /**
     * Bit table with one row of 16 per move offset, indexed by the absolute piece value: bit 0x1
     * allows the plain move to that target, bit 0x2 allows the 0x8000 variant, and bit 0x4 allows
     * the piece as a line attacker in the outward walk and in MakeAkiOute.
     */
    private int[] enable = {
            0, 3, 7, 2, 3, 2, 7, 1, 1, 1, 1, 1, 5, 1, 0, 0,
            0, 2, 2, 2, 3, 7, 2, 1, 1, 1, 1, 5, 1, 1, 0, 0,
            0, 2, 2, 2, 3, 7, 2, 1, 1, 1, 1, 5, 1, 1, 0, 0,
            0, 2, 2, 2, 2, 2, 7, 1, 1, 1, 1, 1, 5, 1, 0, 0,
            0, 2, 2, 2, 2, 2, 7, 1, 1, 1, 1, 1, 5, 1, 0, 0,
            0, 2, 2, 2, 2, 2, 7, 1, 1, 1, 1, 1, 5, 1, 0, 0,
            0, 0, 0, 0, 1, 7, 2, 0, 0, 0, 0, 5, 1, 0, 0, 0,
            0, 0, 0, 0, 1, 7, 2, 0, 0, 0, 0, 5, 1, 0, 0, 0,
            0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };
    /**
     * Ten offsets around a square; callers subtract offset*teban from the OU square, so a teban of
     * -1 mirrors every direction. Only the first eight are used for line walks.
     */
    private int[] move = {
            -1, -11, 9, -10, 10, 1, -9, 11, -12, 8
    };
    /**
     * One row of nine offsets per piece value, read at (value-1)*9 and ended by the first 0;
     * RandomMove adds offset*teban to the moving piece's square.
     */
    private int[] mover = {
            -1, 0, 0, 0, 0, 0, 0, 0, 0,
            -1, 0, 0, 0, 0, 0, 0, 0, 0,
            8, -12, 0, 0, 0, 0, 0, 0, 0,
            9, -1, -11, 11, -9, 0, 0, 0, 0,
            9, -11, 11, -9, 0, 0, 0, 0, 0,
            -1, 10, -10, 1, 0, 0, 0, 0, 0,
            9, -1, -11, 10, -10, 1, 0, 0, 0,
            9, -1, -11, 10, -10, 1, 0, 0, 0,
            9, -1, -11, 10, -10, 1, 0, 0, 0,
            9, -1, -11, 10, -10, 1, 0, 0, 0,
            9, -11, 11, -9, 0, 0, 0, 0, 0,
            -1, 10, -10, 1, 0, 0, 0, 0, 0,
            9, -1, -11, 10, -10, 1, 0, 0, 0,
            9, -1, -11, 10, -10, 11, 1, -9, 0,
    };
    /**
     * Drop offsets per data index, seven per row and ended by 0; MakeUti subtracts offset*teban
     * from the OU square.
     */
    private int[] angle = {
            -1, 0, 0, 0, 0, 0, 0,
            -1, 0, 0, 0, 0, 0, 0,
            8, -12, 0, 0, 0, 0, 0,
            -1, -11, 9, -9, 11, 0, 0,
            -1, -11, 9, -10, 10, 1, 0,
            -11, 9, -9, 11, 0, 0, 0,
            -1, -10, 10, 1, 0, 0, 0,
    };
    /**
     * Rows of 14 holding offset/mask pairs per data index; MakeTumi reads the offset at an even j
     * and its mask at j+1, and stops at a 0 offset.
     */
    private int[] angle_tumi = {
            -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            -1, 66, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 0, -12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            -1, 88, -11, 40, 9, 144, -9, 1, 11, 4, 0, 0, 0, 0,
            -1, 248, 1, 7, -11, 104, 9, 208, -10, 43, 10, 150, 0, 0,
            -11, 36, 9, 129, -9, 129, 11, 36, 0, 0, 0, 0, 0, 0,
            -1, 66, -10, 24, 10, 24, 1, 66, 0, 0, 0, 0, 0, 0,
    };
    /**
     * Masks in rows of 15 per move offset, indexed by piece value for the plain move and by
     * value+6 for the 0x8000 variant; 0 means no candidate.
     */
    private int[] enable_tumi = {
            0, 64, 66, 0, 88, 0, 66, 248, 248, 248, 248, 184, 250, 248, 0,
            0, 0, 0, 0, 40, 36, 0, 104, 104, 104, 104, 108, 104, 104, 0,
            0, 0, 0, 0, 144, 129, 0, 208, 208, 208, 208, 209, 208, 208, 0,
            0, 0, 0, 0, 0, 0, 24, 43, 43, 43, 43, 110, 126, 43, 0,
            0, 0, 0, 0, 0, 0, 24, 150, 150, 150, 150, 214, 222, 150, 0,
            0, 0, 0, 0, 0, 0, 66, 7, 7, 7, 7, 31, 95, 7, 0,
            0, 0, 0, 0, 1, 129, 0, 0, 0, 0, 0, 195, 67, 0, 0,
            0, 0, 0, 0, 36, 36, 0, 0, 0, 0, 0, 54, 22, 0, 0,
            0, 0, 0, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };
    /**
     * Squares near the OU that the first pass of MakeTumi accepted; 128 entries so that any square
     * number below 128 indexes it.
     */
    private boolean[] kiki_flag;
    private int[] move_tumi = {
        -1, -11, 9, -10, 10, 1, -9, 11, -12, 8
    };
    /**
     * Piece values in hand order; the index into this array is also the number stored in the high
     * part of a drop move (index*128+square).
     */
    private int[] data = {
            BannData.FU, BannData.KY, BannData.KE, BannData.GI, BannData.KI, BannData.KA, BannData.HI
    };

    /**************************************************************************
     以下動作生成
    **************************************************************************/
    public MakeOute(BannData bann) {
        this.bann = bann;
        // Allocated once here and reused by every MakeTumi call.
        kiki_flag = new boolean[128];
    }

    /**************************************************************************
     以下差し手方向
    **************************************************************************/
    private int getdirect(int from,int t) {
        // The offset is built from the signs of the x and y differences only, so distance is lost:
        // from x 5, y 3 to x 3, y 5 gives -10 and then +1, result -9.
        int dir = 0;
        if ((bann.getbannx(from)-bann.getbannx(t))>0) {
            dir -= 10;
        } else if ((bann.getbannx(from)-bann.getbannx(t))<0) {
            dir += 10;
        }
        if ((bann.getbanny(from)-bann.getbanny(t))>0) {
            dir -=1;
        } else if ((bann.getbanny(from)-bann.getbanny(t))<0) {
            dir += 1;
        }
        return dir;
    }

    /**************************************************************************
     * Make
     * @param teban    : 局面を作る駒の側
     * @param sasite   : 入力される差し手ポインタ
     *************************************************************************/
    public void Make(int teban,Sasite sasite){
        // Kept on the instance before MakeMove runs, which also hands it to MakeAkiOute.
        this.sasite=sasite;
        MakeMove(teban);
        MakeUti(teban);
    }

    /**************************************************************************
     * 駒の動きで王手する手を生成する
     *************************************************************************/
    public void MakeMove(int teban) {
        int pos = BannData.POS(teban);
        int pos2 = BannData.RPOS(teban);
        int z;

        // Every target below is measured from the first OU square recorded for the pos2 side.
        z=bann.getkomap(pos2,BannData.OU,0);

        // All ten offsets here, including the two that the line walk below leaves out.
        for (int j = 0; j < 10; j++) {
            int tgpos = z - move[j] * teban;
            // Moves are made only to squares for which isbangai is true.
            if (!bann.isbangai(tgpos)) {
                continue;
            }
            // A value with the same sign as teban is an own piece, so nothing may move onto it.
            if (bann.getbann(tgpos) * teban > 0) {
                continue;
            }
            //1枚王手
            for (int i = 0; i < bann.getkikinum(pos, tgpos); i++) {
                int fpos = bann.getkikiplace(pos, tgpos, i);
                int koma = Math.abs(bann.getbann(fpos));
                if ((enable[j * 16 + koma] & 0x1) != 0 && bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(tgpos)) != 1) {
                    SetFlagAndAddSasite(teban, fpos * 128 + tgpos);
                }
                if ((enable[j * 16 + koma] & 0x2) != 0 && bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(tgpos)) != 0) {
                    SetFlagAndAddSasite(teban, fpos * 128 + tgpos + 0x8000);
                }
            }
            //2枚王手
            for (int i = 0; i < bann.getkikinum2(pos, tgpos); i++) {
                int fpos = bann.getkikiplace2(pos, tgpos, i);
                // Entries above KANSETU in the second-attacker list are skipped, so they are never
                // read as squares.
                if (fpos > BannData.KANSETU) {
                    continue;
                }
                int koma = Math.abs(bann.getbann(fpos));
                if ((enable[j * 16 + koma] & 0x1) != 0 && bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(tgpos)) != 1) {
                    SetFlagAndAddSasite(teban, fpos * 128 + tgpos);
                }
                if ((enable[j * 16 + koma] & 0x2) != 0 && bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(tgpos)) != 0) {
                    SetFlagAndAddSasite(teban, fpos * 128 + tgpos + 0x8000);
                }
            }
        }
        // Line walk in eight directions from the OU square.
        for (int j = 0; j < 8; j++) {
            int tgpos = z - move[j] * teban;
            // If the adjacent square is rejected or occupied, only an own piece with second-line
            // attackers behind it leads on, to MakeAkiOute; the walk is skipped.
            if (!bann.isbangai(tgpos) || bann.getbann(tgpos) != 0) {
                if (bann.getbann(tgpos) * teban <= 0) {
                    continue;
                }
                if (bann.getkikinum2(pos, tgpos) == 0) {
                    continue;
                }
                //空き王手
                MakeAkiOute(teban, sasite, tgpos, j);
                continue;
            }
            //MakeUgokiOute...
            tgpos -= move[j] * teban;
            while (true) {
                // The walk stops at an own piece or at a rejected square. An occupied square of
                // the other side is still examined, and then the check below ends the walk.
                if (bann.getbann(tgpos) * teban > 0) {
                    break;
                }
                if(!bann.isbangai(tgpos)){
                    break;
                }
                // Indices below getkikinum come from the direct list, and the rest from the second
                // list shifted down by that count.
                for (int i = 0; i < bann.getallkikinum(pos, tgpos); i++) {
                    int fpos;
                    if (i < bann.getkikinum(pos, tgpos)) {
                        fpos = bann.getkikiplace(pos, tgpos, i);
                    } else {
                        fpos = bann.getkikiplace2(pos, tgpos, i - bann.getkikinum(pos, tgpos));
                    }
                    if (fpos > BannData.KANSETU) {
                        continue;
                    }
                    int koma = Math.abs(bann.getbann(fpos));
                    // Only bit 0x4 counts here; the two variants still follow isnari as above.
                    if ((enable[j * 16 + koma] & 0x4) != 0) {
                        if (bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(tgpos)) != 1) {
                            SetFlagAndAddSasite(teban, fpos * 128 + tgpos);
                        }
                        if (bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(tgpos)) != 0) {
                            SetFlagAndAddSasite(teban, fpos * 128 + tgpos + 0x8000);
                        }
                    }
                }
                if (bann.getbann(tgpos) != 0) {
                    break;
                }
                tgpos -= move[j] * teban;
            }
            // If the walk stopped at an own piece that has second-line attackers, that piece goes
            // to MakeAkiOute, as in the adjacent case.
            if (bann.getbann(tgpos) * teban > 0) {
                if (bann.getkikinum2(pos, tgpos) == 0) {
                    continue;
                }
                //空き王手
                MakeAkiOute(teban, sasite, tgpos, j);
            }
        }
    }

    private void MakeUti(int teban) {
        int pos = BannData.POS(teban);
        int pos2 = BannData.RPOS(teban);
        int z;

        //MakeUti...
        z=bann.getkomap(pos2,BannData.OU,0);
        // One pass per held kind; kinds with a count of zero are skipped.
        for (int i = 0; i < 7; i++) {
            if (bann.getmotidata(pos,data[i])==0) {
                continue;
            }
            //行き場所の無い駒は打たない
            if (i == 2) {
                if (teban == 1 && bann.getbanny(z)>=8) {
                    continue;
                }
                if (teban == -1 && bann.getbanny(z)<=2) {
                    continue;
                }
            }
            //二歩してはいけない
            if (i==0 && bann.isnihu(pos,bann.getbannx(z))) {
                continue;
            }
            //打つ
            for (int j = 0; angle[i * 7 + j] != 0; j++) {
                int topos;
                int dis = 1;

                topos = z - angle[i * 7 + j] * teban;
                //盤内で、駒の無い場所
                while (bann.isbangai(topos) && bann.getbann(topos) == 0) {
                    // A drop of data index 5 on square 34 is encoded as 5*128+34 = 674.
                    SetFlagAndAddSasite(teban, i * 128 + topos);
                    topos -= angle[i * 7 + j] * teban;
                    dis++;
                    if (i==0 || i==2 || i==3 || i==4 || dis>3) {
                        break;
                    }
                }
            }
        }
    }

    private void MakeAkiOute(int teban,Sasite sasite,int tgpos,int angle) {
        int pos = BannData.POS(teban);
        // For each second-line entry at or below KANSETU whose row has bit 0x4, all moves of the
        // piece on tgpos are generated; this runs once per such entry.
        for (int i = 0; i < bann.getkikinum2(pos, tgpos); i++) {
            int fpos = bann.getkikiplace2(pos, tgpos, i);
            if (fpos > BannData.KANSETU) {
                continue;
            }
            int koma = Math.abs(bann.getbann(fpos));
            if ((enable[(angle << 4) + koma] & 0x4) != 0) {
                RandomMove(teban,tgpos);
            }
        }
    }

    private void RandomMove(int teban,int z) {
        int pos = BannData.POS(teban);
        int koma;

        koma = Math.abs(bann.getbann(z));
        // Pieces other than KY, KA and HI take single steps from a mover row; UM uses the HI row
        // and RY uses the KA row.
        if (koma != BannData.KY && koma != BannData.KA && koma != BannData.HI) {
            int step = (koma == BannData.UM) ? BannData.HI : (koma == BannData.RY) ? BannData.KA : koma;	//馬は縦横、龍は斜めに一歩
            for (int i = 0; mover[(step - 1) * 9 + i] != 0; i++) {
                int topos = z + mover[(step - 1) * 9 + i] * teban;
                if (!bann.isbangai(topos)) {
                    continue;
                }
                if (bann.getbann(topos) * teban > 0) {
                    continue;
                }
                // The plain move is added when isnari is not 1, and the variant when it is 1 or
                // more.
                if (bann.isnari(pos,koma,bann.getbanny(z),bann.getbanny(topos)) != 1) {
                    SetFlagAndAddSasite(teban, z * 128 + topos);
                }
                if (bann.isnari(pos,koma,bann.getbanny(z),bann.getbanny(topos)) >= 1) {
                    SetFlagAndAddSasite(teban, z * 128 + topos + 0x8000);
                }
            }
        }
        // Only KY, KA, HI, UM and RY go on to the sliding pass, each using its own row.
        if (koma != BannData.KY && koma != BannData.KA && koma != BannData.HI && koma != BannData.UM && koma != BannData.RY) {
            return;
        }
        for (int i = 0; mover[(koma - 1) * 9 + i] != 0; i++) {
            int topos = z + mover[(koma - 1) * 9 + i] * teban;
            // The slide stops at an own piece or a rejected square, and stops after adding a move
            // onto an occupied square.
            while (true) {
                if (bann.getbann(topos) * teban > 0) {
                    break;
                }
                if (!bann.isbangai(topos)) {
                    break;
                }
                if (bann.isnari(pos,koma,bann.getbanny(z),bann.getbanny(topos)) != 1) {
                    SetFlagAndAddSasite(teban, z * 128 + topos);
                }
                if (bann.isnari(pos,koma,bann.getbanny(z),bann.getbanny(topos)) >= 1) {
                    SetFlagAndAddSasite(teban, z * 128 + topos + 0x8000);
                }
                if (bann.getbann(topos) != 0) {
                    break;
                }
                topos += mover[(koma - 1) * 9 + i] * teban;
            }
        }
    }

    private void SetFlagAndAddSasite(int teban,int te) {

        int flag=0;
        int prior=0;

        // Atari runs first because it sets tempflag, which the next line reads.
        Atari(teban, te);
        // Any of the bits 0x400a gives priority 0. Otherwise the priority is 50, or 55 when te is
        // above 0x8000, such as 38562 from the example above.
        if ((tempflag & 0x400a) != 0) {
            prior=0;
        } else {
            prior=50;
            if (te>0x8000)
                prior+=5;
        }
        // flag is always 0 on this path.
        AddSasite(te, prior, flag);
    }

    /**************************************************************************
     以下、詰み関数
    **************************************************************************/
    public void MakeTumi(int teban,int escape_angle) {
        int pos= BannData.POS(teban);
        int pos2= BannData.RPOS(teban);
        int z,fpos;
        int koma;
        int i;

        z=bann.getkomap(pos2,BannData.OU,0);
        //逃がさない移動
        for (int j = 0; j < 10; j++) {
            // Each neighbour's flag with a positive square number is cleared first, so marks from
            // an earlier call do not linger.
            int topos = z - move[j] * teban;
            if (topos>0) {
                kiki_flag[topos] = false;
            }
            if (!bann.isbangai(topos)) {
                continue;
            }
            if (bann.getbann(topos) != 0) {
                continue;
            }
            // The square must be attacked by the pos side.
            if (bann.getallkikinum(pos,topos)==0) {
                continue;
            }
            // Skips the square when the king's side has a real second-line attacker on it, meaning
            // an entry below KANSETU.
            if (bann.getkikinum2(pos2,topos) > 0 && bann.getkikiplace2(pos2,topos,0) < BannData.KANSETU) {
                continue;
            }
            // Marked only when the pos2 side has at most one direct attacker there.
            if (bann.getkikinum(pos2,topos) <= 1) {
                kiki_flag[topos] = true;
            }
        }
        // Drops start at index 1, so data[0] is never tried in this pass.
        for (i = 1; i < 7; i++) {
            if (bann.getmotidata(pos,data[i])==0) {
                continue;
            }
            for (int j = 0; angle_tumi[i * 14 + j] != 0; j+=2) {
                int topos = z - angle_tumi[i*14+j]*teban;
                if (topos < 0) {
                    continue;
                }
                if (kiki_flag[topos] == false) {
                    continue;
                }
                if(!bann.isbangai(topos)){
                    continue;
                }
                // The OR must give 255, so every bit clear in escape_angle must be set in the
                // mask; for example, escape_angle 0xF0 needs a mask that contains 0x0F.
                if (( escape_angle | angle_tumi[i*14+j+1])!=255) {
                    continue;
                }
                // AddKomaHantei decides for this kind at the square's x and y.
                if (AddKomaHantei(teban,data[i],bann.getbannx(topos),bann.getbanny(topos))) {
                    // Mate candidates are added at MAX_PRIOR, well above the 0 or 55 used for
                    // plain checks.
                    AddSasite(i * 128 + topos, Sasite.MAX_PRIOR, 0);
                }
            }
        }
        //MakeOute...
        for (int j = 0; j < 10; j++) {
            int topos = z - move[j] * teban;
            if (!bann.isbangai(topos)) {
                continue;
            }
            if (bann.getbann(topos) * teban > 0) {
                continue;
            }
            // The pos side needs at least two attackers on the target in total.
            if (bann.getallkikinum(pos,topos) <= 1) {
                continue;
            }
            if(bann.getkikinum(pos2,topos)>1 && i<8){
                continue;
            }
            if(bann.getkikinum2(pos2,topos)>0&&bann.getkikiplace2(pos2,topos,0)<BannData.KANSETU) {
                continue;
            }
            // For direct attackers, the plain move is checked against enable_tumi at the piece
            // value and the variant at value+6, each with the same 255 test.
            for (i = 0; i < bann.getkikinum(pos,topos); i++) {
                fpos= bann.getkikiplace(pos,topos,i);
                koma = Math.abs(bann.getbann(fpos));
                if (bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(topos))!=1) {
                    if (enable_tumi[j*15+koma]!=0 && (enable_tumi[j*15+koma]|escape_angle)==255) {
                        AddSasite(fpos*128+topos,Sasite.MAX_PRIOR,0);
                    }
                }
                if (bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(topos))!=0) {
                    if (enable_tumi[j*15+koma+6]!=0 && (enable_tumi[j*15+koma+6]|escape_angle)==255) {
                        AddSasite(fpos * 128 + topos +0x8000, Sasite.MAX_PRIOR, 0);
                    }
                }
            }
            // Second-line entries above KANSETU are skipped, and the rest get the same tests.
            for (i = 0; i < bann.getkikinum2(pos,topos); i++) {
                if ((fpos = bann.getkikiplace2(pos, topos, i)) > BannData.KANSETU) {
                    continue;
                }
                koma = Math.abs(bann.getbann(fpos));
                if (bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(topos))!=1) {
                    if (enable_tumi[j*15+koma]!=0 && (enable_tumi[j*15+koma]|escape_angle)==255) {
                        AddSasite(fpos*128+topos,Sasite.MAX_PRIOR,0);
                    }
                }
                if (bann.isnari(pos,koma,bann.getbanny(fpos),bann.getbanny(topos))!=0) {
                    if (enable_tumi[j*15+koma+6]!=0 && (enable_tumi[j*15+koma+6]|escape_angle)==255) {
                        AddSasite(fpos * 128 + topos +0x8000, Sasite.MAX_PRIOR, 0);
                    }
                }
            }
        }
    }
}
