/**
 * Scores a shogi position as side 0's total minus side 1's total. Eval first adds the piece values
 * on the board and in hand. The private Eval* helpers then add placement bonuses into jin, and
 * EvalKatasa adds king-danger penalties into katasa. Finally the result of GetAtariPoint is added.
 * The constructor builds every lookup table once. One of them is rel, which maps a pair of squares
 * to the index 10*dy+|dx|+80 used by the 169-entry placement tables. The helpers read oup and oup2
 * and add to jin with +=, so Eval must refresh the king squares and zero both arrays before
 * calling them.
 */
public class EvalS extends KomaInfo {
    // ここから，評価関数に用いる各種パラメータの定義

    public int jin[] = new int[2];//各種の陣形ハメ点
    /**
     * King-danger penalty per side. EvalKatasa writes it, never below 0, and Eval subtracts
     * katasa[0] from side 0's total and katasa[1] from side 1's. Eval zeroes it at the start of
     * every call.
     */
    public int katasa[] = new int[2];//型による差
    /**
     * Relative-position lookup: rel[piece * 100 + reference] holds GetRelativePos(piece,
     * reference). There are 128 rows so that EvalKE's targets p + 8 and p + 12 can go past 99 and
     * still fall inside the array. Rows outside 11..99 and columns below 11 hold 0, so such
     * lookups read entry 0 of whatever table is indexed.
     */
    public int rel[];//各座標間の相対位置
    /**
     * King squares cached by Eval: oup is side 0's king and oup2 is side 1's. Every helper uses
     * them as the reference column of rel. Offense lookups use the other side's king and defense
     * lookups use the piece's own king.
     */
    private int oup,oup2;//玉の位置

    //香車の陣形ハメ値
    private int KY_offense_value[];
    /**
     * Lance bonus indexed by the relative position of a square to the lance's own king. Positive
     * entries lie only within two ranks and two files: 5 on the adjacent squares and 2 one ring
     * out. Most other assigned entries are -15 to -25.
     */
    private int KY_defense_value[];
    /**
     * Step list walked by EvalKY, read until the first 0. Only slot 0 (-1) is set, so each lance
     * walks a single line. Side 1 negates the step. Any added step must leave a 0 inside the array
     * after it, or the loop reads past the end.
     */
    private int KY_angle[];


    //桂馬の陣形ハメ値
    private int KE_offense_value[];
    /**
     * Knight defense table, read at the same two target squares against the knight's own king. It
     * holds the same values as KY_defense_value.
     */
    private int KE_defense_value[];


    //銀の陣形ハメ値
    private int GI_point[];

    /**
     * Silver tables. Offense is measured against the enemy king and defense against the silver's
     * own king. The centre table is measured against square 55, which EvalGI passes as the
     * reference column of rel.
     */
    private int GI_offense_value[],GI_defense_value[],GI_center_value[];

    /**
     * data maps hand slot 0..6 to a BannData piece code. mhyou gives the value of one piece in
     * hand for the same slot, so the two arrays must keep the same order.
     */
    private int data[],mhyou[];

    /**
     * Value of one on-board piece, indexed by piece code 1..14. Index 0 stays 0 and Eval never
     * reads it.
     */
    private int toku[];
    /**
     * Public table passed unchanged to GetAtariPoint by Eval, indexed by piece code 1..14 like
     * toku.
     */
    public int exchange[];

    /**
     * Gold tables: offense against the enemy king and defense against the gold's own king, with no
     * centre term.
     */
    private int KI_offense_value[],KI_defense_value[];
    /**
     * Tables shared by all piece codes 7 through 10 in EvalNARI: offense, defense and centre
     * (reference square 55).
     */
    private int NARI_offense_value[],NARI_defense_value[],NARI_center_value[];
    /**
     * King-safety data for EvalKatasa. KT_root, KT_movable and KT_point each have 19 slots that
     * line up index by index: an offset, its flag bit and its weight. KT_kana holds the two guard
     * counters.
     */
    private int KT_kana[],KT_root[],KT_movable[],KT_point[];
    /**
     * Bishop and horse data: an offense table against the enemy king, and the diagonal steps
     * walked by EvalKAUM.
     */
    private int KAUM_offense_value[],KAUM_angle[];
    /**
     * Rook and dragon data: offense against the enemy king, centre against square 55, and the
     * orthogonal steps walked by EvalHIRY.
     */
    private int HIRY_offense_value[],HIRY_center_value[],HIRY_angle[];

    /**
     * Fills every table used by Eval. bann, the board field inherited from KomaInfo, must be set
     * first, because the rel loop at the end calls GetRelativePos, which reads coordinates from
     * bann. Slots not assigned below keep Java's default 0. Those zeros are real scores: for
     * example, index 80 in the offense tables is the king's own square and scores 0.
     */
    EvalS( BannData bann ){
        //盤面データクラスの関連づけ
        this.bann = bann;

        //各テーブルは玉との相対位置(GetRelativePos)ごとの値
        KY_offense_value = new int[169];
        // Each placement table has 169 slots because index = 10*dy + |dx| + 80. With differences
        // of at most 8 this runs from 0 (dy -8, dx 0) to 168 (dy +8, |dx| 8).
        KY_defense_value = new int[169];
        // Two slots so that the single step in slot 0 is followed by the 0 terminator in slot 1.
        KY_angle = new int[2];

        // Row dy = -8, indices 0..8. Within each group of ten the units digit is the file
        // distance, so digit 9 never occurs and those slots are never assigned.
        KY_offense_value[0] = KY_offense_value[1] = KY_offense_value[2] = KY_offense_value[3] = KY_offense_value[4] = KY_offense_value[5] = KY_offense_value[6] = KY_offense_value[7] = KY_offense_value[8] = -25;
        //一段目
        KY_offense_value[10] = KY_offense_value[11] = KY_offense_value[12] = KY_offense_value[13] = KY_offense_value[14] = KY_offense_value[15] = KY_offense_value[16] = KY_offense_value[17] = -20; KY_offense_value[18] = -25;
        //二段目
        KY_offense_value[20] = KY_offense_value[21] = KY_offense_value[22] = KY_offense_value[23] = KY_offense_value[24] = KY_offense_value[25] = KY_offense_value[26] = -15; KY_offense_value[27] = -20; KY_offense_value[28] = -25;
        //三段目
        KY_offense_value[30] = KY_offense_value[31] = KY_offense_value[32] = KY_offense_value[33] = KY_offense_value[34] = KY_offense_value[35] = -10; KY_offense_value[36] = -15; KY_offense_value[37] = -20; KY_offense_value[38] = -25;
        //四段目
        KY_offense_value[40] = KY_offense_value[41] = KY_offense_value[42] = KY_offense_value[43] = KY_offense_value[44] = -5; KY_offense_value[45] = -10; KY_offense_value[46] = -15; KY_offense_value[47] = -20; KY_offense_value[48] = -25;
        //五段目
        KY_offense_value[54] = -5;  KY_offense_value[55] = -10; KY_offense_value[56] = -15; KY_offense_value[57] = -20; KY_offense_value[58] = -25;
        //六段目
        KY_offense_value[60] = KY_offense_value[61] = KY_offense_value[62] = 5; KY_offense_value[64] = -5; KY_offense_value[65] = -10; KY_offense_value[66] = -15; KY_offense_value[67] = -20; KY_offense_value[68] = -25;
        //七段目
        KY_offense_value[70] = KY_offense_value[71] = 10; KY_offense_value[72] = 5;  KY_offense_value[74] = -5; KY_offense_value[75] = -10; KY_offense_value[76] = -15; KY_offense_value[77] = -20; KY_offense_value[78] = -25;
        //八段目
        KY_offense_value[81] = 10; KY_offense_value[82] = 5;  KY_offense_value[84] = -5; KY_offense_value[85] = -10; KY_offense_value[86] = -15; KY_offense_value[87] = -20; KY_offense_value[88] = -25;
        //九段目
        KY_offense_value[90] = KY_offense_value[91] = 10; KY_offense_value[92] = 5;  KY_offense_value[94] = -5; KY_offense_value[95] = -10; KY_offense_value[96] = -15; KY_offense_value[97] = -20; KY_offense_value[98] = -25;
        //九段目はこんな値
        KY_offense_value[100] = KY_offense_value[101] = KY_offense_value[102] = 5;  KY_offense_value[104] = -5; KY_offense_value[105] = -10; KY_offense_value[106] = -15; KY_offense_value[107] = -20; KY_offense_value[108] = -25;
        // From here, rows dy = +3 to +8 (indices 110..168) repeat rows -3 to -8 above. This keeps
        // the table equal for squares the same distance ahead of or behind the king.
        KY_offense_value[114] = -5; KY_offense_value[115] = -10; KY_offense_value[116] = -15; KY_offense_value[117] = -20; KY_offense_value[118] = -25;
        // Row dy = +4 mirrors row -4: -5 up to four files away, then falling by 5 per extra file
        // down to -25.
        KY_offense_value[120] = KY_offense_value[121] = KY_offense_value[122] = KY_offense_value[123] = KY_offense_value[124] = -5; KY_offense_value[125] = -10; KY_offense_value[126] = -15; KY_offense_value[127] = -20; KY_offense_value[128] = -25;
        KY_offense_value[130] = KY_offense_value[131] = KY_offense_value[132] = KY_offense_value[133] = KY_offense_value[134] = KY_offense_value[135] = -10; KY_offense_value[136] = -15; KY_offense_value[137] = -20; KY_offense_value[138] = -25;
        KY_offense_value[140] = KY_offense_value[141] = KY_offense_value[142] = KY_offense_value[143] = KY_offense_value[144] = KY_offense_value[145] = KY_offense_value[146] = -15; KY_offense_value[147] = -20; KY_offense_value[148] = -25;
        // Row dy = +7: -20 across files 0..7 and -25 on the farthest file, as in row -7.
        KY_offense_value[150] = KY_offense_value[151] = KY_offense_value[152] = KY_offense_value[153] = KY_offense_value[154] = KY_offense_value[155] = KY_offense_value[156] = KY_offense_value[157] = -20; KY_offense_value[158] = -25;
        // Row dy = +8 is -25 throughout. This is the value EvalKE meets at index 0 when a target
        // square lies outside rows 11..99 of rel.
        KY_offense_value[160] = KY_offense_value[161] = KY_offense_value[162] = KY_offense_value[163] = KY_offense_value[164] = KY_offense_value[165] = KY_offense_value[166] = KY_offense_value[167] = KY_offense_value[168] = -25;

        // Defense row dy = -8 is all -25. Rows -7 and -6 and the far files of row -5 are also -25,
        // so far from its own king a lance or other piece falls back to the floor set in its Eval
        // helper.
        KY_defense_value[0] = KY_defense_value[1] = KY_defense_value[2] = KY_defense_value[3] = KY_defense_value[4] = KY_defense_value[5] = KY_defense_value[6] = KY_defense_value[7] = KY_defense_value[8] = -25;
        // Rows dy = -7 and -6 share -25 across every file distance. Index 28 (row -6, file
        // distance 8) is assigned on the following lines together with the far end of row -5.
        KY_defense_value[10] = KY_defense_value[11] = KY_defense_value[12] = KY_defense_value[13] = KY_defense_value[14] = KY_defense_value[15] = KY_defense_value[16] = KY_defense_value[17] = KY_defense_value[18] = KY_defense_value[20] = KY_defense_value[21] = KY_defense_value[22] = KY_defense_value[23] = KY_defense_value[24] = KY_defense_value[25] = KY_defense_value[26] = KY_defense_value[27] = -25;
        // Row dy = -5, file distance 0..5: -20.
        KY_defense_value[30] = KY_defense_value[31] = KY_defense_value[32] = KY_defense_value[33] = KY_defense_value[34] = KY_defense_value[35] = -20;
        KY_defense_value[38] = KY_defense_value[37] = KY_defense_value[36] = KY_defense_value[28] = -25;
        // Row dy = -4, file distance 0..4: -15, with -20 and -25 for wider file distances on the
        // next line.
        KY_defense_value[40] = KY_defense_value[41] = KY_defense_value[42] = KY_defense_value[43] = KY_defense_value[44] = -15;
        KY_defense_value[45] = -20; KY_defense_value[46] = KY_defense_value[47] = KY_defense_value[48] = -25;
        // Row dy = -3 is assigned only from file distance 4 outward (index 54 onward). Indices
        // 50..53 keep their default 0.
        KY_defense_value[54] = -15; KY_defense_value[55] = -20; KY_defense_value[56] = KY_defense_value[57] = KY_defense_value[58] = -25;
        // Start of the positive block. Entries 2 and 5 appear only for dy -2..+2 and file distance
        // 0..2. Every other assigned entry in this table is negative.
        KY_defense_value[60] = KY_defense_value[61] = KY_defense_value[62] = 2;
        KY_defense_value[64] = -15; KY_defense_value[65] = -20; KY_defense_value[66] = KY_defense_value[67] = KY_defense_value[68] = -25;
        // Row dy = -1: 5 at file distance 0 and 1, 2 at distance 2. Together with index 81 (dy 0,
        // distance 1) and row +1, the 5s cover the eight squares around the king.
        KY_defense_value[70] = KY_defense_value[71] = 5; KY_defense_value[72] = 2;
        KY_defense_value[74] = -15; KY_defense_value[75] = -20; KY_defense_value[76] = KY_defense_value[77] = KY_defense_value[78] = -25;
        // Row dy = 0 starts at index 81, so the king's own square, index 80, stays 0.
        KY_defense_value[81] = 5; KY_defense_value[82] = 2;
        KY_defense_value[84] = -15; KY_defense_value[85] = -20; KY_defense_value[86] = KY_defense_value[87] = KY_defense_value[88] = -25;
        KY_defense_value[90] = KY_defense_value[91] = 5; KY_defense_value[92] = 2;
        KY_defense_value[94] = -15; KY_defense_value[95] = -20; KY_defense_value[96] = KY_defense_value[97] = KY_defense_value[98] = -25;
        // Row dy = +2 mirrors row -2: 2 at file distance 0..2.
        KY_defense_value[100] = KY_defense_value[101] = KY_defense_value[102] = 2;
        KY_defense_value[104] = -15; KY_defense_value[105] = -20; KY_defense_value[106] = KY_defense_value[107] = KY_defense_value[108] = -25;
        // Row dy = +3 mirrors row -3: assigned from file distance 4 outward.
        KY_defense_value[114] = -15; KY_defense_value[115] = -20; KY_defense_value[116] = KY_defense_value[117] = KY_defense_value[118] = -25;
        // Row dy = +4 mirrors row -4: -15 up to four files away.
        KY_defense_value[120] = KY_defense_value[121] = KY_defense_value[122] = KY_defense_value[123] = KY_defense_value[124] = -15;
        KY_defense_value[125] = -20; KY_defense_value[126] = KY_defense_value[127] = KY_defense_value[128] = -25;
        KY_defense_value[130] = KY_defense_value[131] = KY_defense_value[132] = KY_defense_value[133] = KY_defense_value[134] = KY_defense_value[135] = -20;
        KY_defense_value[136] = KY_defense_value[137] = KY_defense_value[138] = -25;
        // Rows dy = +6 to +8 are -25 throughout, matching rows -6 to -8.
        KY_defense_value[140] = KY_defense_value[141] = KY_defense_value[142] = KY_defense_value[143] = KY_defense_value[144] = KY_defense_value[145] = KY_defense_value[146] = KY_defense_value[147] = KY_defense_value[148] = -25;
        KY_defense_value[150] = KY_defense_value[151] = KY_defense_value[152] = KY_defense_value[153] = KY_defense_value[154] = KY_defense_value[155] = KY_defense_value[156] = KY_defense_value[157] = KY_defense_value[158] = -25;
        KY_defense_value[160] = KY_defense_value[161] = KY_defense_value[162] = KY_defense_value[163] = KY_defense_value[164] = KY_defense_value[165] = KY_defense_value[166] = KY_defense_value[167] = KY_defense_value[168] = -25;

        // KY_angle[1] stays 0 and ends the direction list, so the lance walks one way only. EvalKY
        // adds -1 per step for side 0 and +1 per step for side 1.
        KY_angle[0] = -1;

        //桂馬
        KE_offense_value = new int[169];
        // Knight defense uses the same layout and values as KY_defense_value, indexed by the
        // relative position of a target square to the knight's own king.
        KE_defense_value = new int[169];
        // Knight offense row dy = -8. The layout and every value below match KY_offense_value row
        // for row.
        KE_offense_value[0] = KE_offense_value[1] = KE_offense_value[2] = KE_offense_value[3] = KE_offense_value[4] = KE_offense_value[5] = KE_offense_value[6] = KE_offense_value[7] = KE_offense_value[8] = -25;
        //一段目
        KE_offense_value[10] = KE_offense_value[11] = KE_offense_value[12] = KE_offense_value[13] = KE_offense_value[14] = KE_offense_value[15] = KE_offense_value[16] = KE_offense_value[17] = -20; KE_offense_value[18] = -25;
        //二段目
        KE_offense_value[20] = KE_offense_value[21] = KE_offense_value[22] = KE_offense_value[23] = KE_offense_value[24] = KE_offense_value[25] = KE_offense_value[26] = -15; KE_offense_value[27] = -20; KE_offense_value[28] = -25;
        //三段目
        KE_offense_value[30] = KE_offense_value[31] = KE_offense_value[32] = KE_offense_value[33] = KE_offense_value[34] = KE_offense_value[35] = -10; KE_offense_value[36] = -15; KE_offense_value[37] = -20; KE_offense_value[38] = -25;
        //四段目
        KE_offense_value[40] = KE_offense_value[41] = KE_offense_value[42] = KE_offense_value[43] = KE_offense_value[44] = -5; KE_offense_value[45] = -10; KE_offense_value[46] = -15; KE_offense_value[47] = -20; KE_offense_value[48] = -25;
        //五段目
        KE_offense_value[54] = -5; KE_offense_value[55] = -10; KE_offense_value[56] = -15; KE_offense_value[57] = -20; KE_offense_value[58] = -25;
        //六段目
        KE_offense_value[60] = KE_offense_value[61] = KE_offense_value[62] = 5; KE_offense_value[64] = -5; KE_offense_value[65] = -10; KE_offense_value[66] = -15; KE_offense_value[67] = -20; KE_offense_value[68] = -25;
        //七段目
        KE_offense_value[70] = KE_offense_value[71] = 10; KE_offense_value[72] = 5; KE_offense_value[74] = -5; KE_offense_value[75] = -10; KE_offense_value[76] = -15; KE_offense_value[77] = -20; KE_offense_value[78] = -25;
        //八段目
        KE_offense_value[81] = 10; KE_offense_value[82] = 5;  KE_offense_value[84] = -5; KE_offense_value[85] = -10; KE_offense_value[86] = -15; KE_offense_value[87] = -20; KE_offense_value[88] = -25;
        //九段目
        KE_offense_value[90] = KE_offense_value[91] = 10; KE_offense_value[92] = 5;
        // Row dy = +1 continues from here: file distance 4 gives -5, then 5 less per extra file,
        // down to -25 at distance 8.
        KE_offense_value[94] = -5; KE_offense_value[95] = -10; KE_offense_value[96] = -15; KE_offense_value[97] = -20; KE_offense_value[98] = -25;
        //九段目はこんな値
        KE_offense_value[100] = KE_offense_value[101] = KE_offense_value[102] = 5; KE_offense_value[104] = -5; KE_offense_value[105] = -10; KE_offense_value[106] = -15; KE_offense_value[107] = -20; KE_offense_value[108] = -25;
        // Rows dy = +3 to +8 repeat rows -3 to -8, as in the lance table.
        KE_offense_value[114] = -5; KE_offense_value[115] = -10; KE_offense_value[116] = -15; KE_offense_value[117] = -20; KE_offense_value[118] = -25;
        KE_offense_value[120] = KE_offense_value[121] = KE_offense_value[122] = KE_offense_value[123] = KE_offense_value[124] = -5; KE_offense_value[125] = -10; KE_offense_value[126] = -15; KE_offense_value[127] = -20; KE_offense_value[128] = -25;
        KE_offense_value[130] = KE_offense_value[131] = KE_offense_value[132] = KE_offense_value[133] = KE_offense_value[134] = KE_offense_value[135] = -10; KE_offense_value[136] = -15; KE_offense_value[137] = -20; KE_offense_value[138] = -25;
        KE_offense_value[140] = KE_offense_value[141] = KE_offense_value[142] = KE_offense_value[143] = KE_offense_value[144] = KE_offense_value[145] = KE_offense_value[146] = -15; KE_offense_value[147] = -20; KE_offense_value[148] = -25;
        KE_offense_value[150] = KE_offense_value[151] = KE_offense_value[152] = KE_offense_value[153] = KE_offense_value[154] = KE_offense_value[155] = KE_offense_value[156] = KE_offense_value[157] = -20; KE_offense_value[158] = -25;
        KE_offense_value[160] = KE_offense_value[161] = KE_offense_value[162] = KE_offense_value[163] = KE_offense_value[164] = KE_offense_value[165] = KE_offense_value[166] = KE_offense_value[167] = KE_offense_value[168] = -25;



        // Knight defense rows dy = -8 downward. The values match KY_defense_value row for row.
        KE_defense_value[0] = KE_defense_value[1] = KE_defense_value[2] = KE_defense_value[3] = KE_defense_value[4] = KE_defense_value[5] = KE_defense_value[6] = KE_defense_value[7] = KE_defense_value[8] = -25;
        KE_defense_value[10] = KE_defense_value[11] = KE_defense_value[12] = KE_defense_value[13] = KE_defense_value[14] = KE_defense_value[15] = KE_defense_value[16] = KE_defense_value[17] = KE_defense_value[18] = KE_defense_value[20] = KE_defense_value[21] = KE_defense_value[22] = KE_defense_value[23] = KE_defense_value[24] = KE_defense_value[25] = KE_defense_value[26] = KE_defense_value[27] = -25;
        KE_defense_value[30] = KE_defense_value[31] = KE_defense_value[32] = KE_defense_value[33] = KE_defense_value[34] = KE_defense_value[35] = -20;
        KE_defense_value[38] = KE_defense_value[37] = KE_defense_value[36] = KE_defense_value[28] = -25;
        KE_defense_value[40] = KE_defense_value[41] = KE_defense_value[42] = KE_defense_value[43] = KE_defense_value[44] = -15;
        KE_defense_value[45] = -20; KE_defense_value[46] = KE_defense_value[47] = KE_defense_value[48] = -25;
        KE_defense_value[54] = -15; KE_defense_value[55] = -20; KE_defense_value[56] = KE_defense_value[57] = KE_defense_value[58] = -25;
        // Knight defense positive block: 2 one ring out and 5 on the adjacent squares, only within
        // two ranks and two files of the own king.
        KE_defense_value[60] = KE_defense_value[61] = KE_defense_value[62] = 2;
        KE_defense_value[64] = -15; KE_defense_value[65] = -20; KE_defense_value[66] = KE_defense_value[67] = KE_defense_value[68] = -25;
        KE_defense_value[70] = KE_defense_value[71] = 5; KE_defense_value[72] = 2;
        KE_defense_value[74] = -15; KE_defense_value[75] = -20; KE_defense_value[76] = KE_defense_value[77] = KE_defense_value[78] = -25;
        // As in the lance table, row dy = 0 starts at index 81, so a target on the own king's
        // square scores 0.
        KE_defense_value[81] = 5; KE_defense_value[82] = 2;
        KE_defense_value[84] = -15; KE_defense_value[85] = -20; KE_defense_value[86] = KE_defense_value[87] = KE_defense_value[88] = -25;
        KE_defense_value[90] = KE_defense_value[91] = 5; KE_defense_value[92] = 2;
        KE_defense_value[94] = -15; KE_defense_value[95] = -20; KE_defense_value[96] = KE_defense_value[97] = KE_defense_value[98] = -25;
        KE_defense_value[100] = KE_defense_value[101] = KE_defense_value[102] = 2;
        KE_defense_value[104] = -15; KE_defense_value[105] = -20; KE_defense_value[106] = KE_defense_value[107] = KE_defense_value[108] = -25;
        KE_defense_value[114] = -15; KE_defense_value[115] = -20; KE_defense_value[116] = KE_defense_value[117] = KE_defense_value[118] = -25;
        KE_defense_value[120] = KE_defense_value[121] = KE_defense_value[122] = KE_defense_value[123] = KE_defense_value[124] = -15;
        KE_defense_value[125] = -20; KE_defense_value[126] = KE_defense_value[127] = KE_defense_value[128] = -25;
        KE_defense_value[130] = KE_defense_value[131] = KE_defense_value[132] = KE_defense_value[133] = KE_defense_value[134] = KE_defense_value[135] = -20;
        KE_defense_value[136] = KE_defense_value[137] = KE_defense_value[138] = -25;
        KE_defense_value[140] = KE_defense_value[141] = KE_defense_value[142] = KE_defense_value[143] = KE_defense_value[144] = KE_defense_value[145] = KE_defense_value[146] = KE_defense_value[147] = KE_defense_value[148] = -25;
        KE_defense_value[150] = KE_defense_value[151] = KE_defense_value[152] = KE_defense_value[153] = KE_defense_value[154] = KE_defense_value[155] = KE_defense_value[156] = KE_defense_value[157] = KE_defense_value[158] = -25;
        // Last knight defense row, dy = +8, all -25.
        KE_defense_value[160] = KE_defense_value[161] = KE_defense_value[162] = KE_defense_value[163] = KE_defense_value[164] = KE_defense_value[165] = KE_defense_value[166] = KE_defense_value[167] = KE_defense_value[168] = -25;


        GI_point = new int[10];
        GI_point[1] = 5;  GI_point[2] = 5;  GI_point[4] = -5;  GI_point[5] = -15; GI_point[6] = -20; GI_point[7] = -25; GI_point[8] = -30; GI_point[9] = -35;
        // Silver offense table, same layout and values as KY_offense_value.
        GI_offense_value = new int[169];
        // Silver defense table, same layout and values as KY_defense_value.
        GI_defense_value = new int[169];
        // Silver centre table, indexed by the relative position to square 55 rather than to a
        // king.
        GI_center_value = new int[169];
        // Silver offense row dy = -8. The rows below repeat the lance offense values.
        GI_offense_value[0] = GI_offense_value[1] = GI_offense_value[2] = GI_offense_value[3] = GI_offense_value[4] = GI_offense_value[5] = GI_offense_value[6] = GI_offense_value[7] = GI_offense_value[8] = -25;
        //一段目
        GI_offense_value[10] = GI_offense_value[11] = GI_offense_value[12] = GI_offense_value[13] = GI_offense_value[14] = GI_offense_value[15] = GI_offense_value[16] = GI_offense_value[17] = -20; GI_offense_value[18] = -25;
        //二段目
        GI_offense_value[20] = GI_offense_value[21] = GI_offense_value[22] = GI_offense_value[23] = GI_offense_value[24] = GI_offense_value[25] = GI_offense_value[26] = -15; GI_offense_value[27] = -20; GI_offense_value[28] = -25;
        //三段目
        GI_offense_value[30] = GI_offense_value[31] = GI_offense_value[32] = GI_offense_value[33] = GI_offense_value[34] = GI_offense_value[35] = -10; GI_offense_value[36] = -15; GI_offense_value[37] = -20; GI_offense_value[38] = -25;
        //四段目
        GI_offense_value[40] = GI_offense_value[41] = GI_offense_value[42] = GI_offense_value[43] = GI_offense_value[44] = -5; GI_offense_value[45] = -10; GI_offense_value[46] = -15; GI_offense_value[47] = -20; GI_offense_value[48] = -25;
        //五段目
        GI_offense_value[54] = -5; GI_offense_value[55] = -10; GI_offense_value[56] = -15; GI_offense_value[57] = -20; GI_offense_value[58] = -25;
        //六段目
        GI_offense_value[60] = GI_offense_value[61] = GI_offense_value[62] = 5; GI_offense_value[64] = -5; GI_offense_value[65] = -10; GI_offense_value[66] = -15; GI_offense_value[67] = -20; GI_offense_value[68] = -25;
        //七段目
        GI_offense_value[70] = GI_offense_value[71] = 10; GI_offense_value[72] = 5; GI_offense_value[74] = -5; GI_offense_value[75] = -10; GI_offense_value[76] = -15; GI_offense_value[77] = -20; GI_offense_value[78] = -25;
        //八段目
        GI_offense_value[81] = 10; GI_offense_value[82] = 5; GI_offense_value[84] = -5; GI_offense_value[85] = -10; GI_offense_value[86] = -15; GI_offense_value[87] = -20; GI_offense_value[88] = -25;
        //九段目
        GI_offense_value[90] = GI_offense_value[91] = 10; GI_offense_value[92] = 5; GI_offense_value[94] = -5; GI_offense_value[95] = -10; GI_offense_value[96] = -15; GI_offense_value[97] = -20; GI_offense_value[98] = -25;
        //九段目はこんな値
        GI_offense_value[100] = GI_offense_value[101] = GI_offense_value[102] = 5; GI_offense_value[104] = -5; GI_offense_value[105] = -10; GI_offense_value[106] = -15; GI_offense_value[107] = -20; GI_offense_value[108] = -25;
        // Rows dy = +3 to +8 repeat rows -3 to -8.
        GI_offense_value[114] = -5; GI_offense_value[115] = -10; GI_offense_value[116] = -15; GI_offense_value[117] = -20; GI_offense_value[118] = -25;
        GI_offense_value[120] = GI_offense_value[121] = GI_offense_value[122] = GI_offense_value[123] = GI_offense_value[124] = -5; GI_offense_value[125] = -10; GI_offense_value[126] = -15; GI_offense_value[127] = -20; GI_offense_value[128] = -25;
        GI_offense_value[130] = GI_offense_value[131] = GI_offense_value[132] = GI_offense_value[133] = GI_offense_value[134] = GI_offense_value[135] = -10; GI_offense_value[136] = -15; GI_offense_value[137] = -20; GI_offense_value[138] = -25;
        GI_offense_value[140] = GI_offense_value[141] = GI_offense_value[142] = GI_offense_value[143] = GI_offense_value[144] = GI_offense_value[145] = GI_offense_value[146] = -15; GI_offense_value[147] = -20; GI_offense_value[148] = -25;
        GI_offense_value[150] = GI_offense_value[151] = GI_offense_value[152] = GI_offense_value[153] = GI_offense_value[154] = GI_offense_value[155] = GI_offense_value[156] = GI_offense_value[157] = -20; GI_offense_value[158] = -25;
        GI_offense_value[160] = GI_offense_value[161] = GI_offense_value[162] = GI_offense_value[163] = GI_offense_value[164] = GI_offense_value[165] = GI_offense_value[166] = GI_offense_value[167] = GI_offense_value[168] = -25;


        // Silver defense rows use the same values as KY_defense_value, with the positive block
        // only within two ranks and files of the own king.
        GI_defense_value[0] = GI_defense_value[1] = GI_defense_value[2] = GI_defense_value[3] = GI_defense_value[4] = GI_defense_value[5] = GI_defense_value[6] = GI_defense_value[7] = GI_defense_value[8] = -25;
        GI_defense_value[10] = GI_defense_value[11] = GI_defense_value[12] = GI_defense_value[13] = GI_defense_value[14] = GI_defense_value[15] = GI_defense_value[16] = GI_defense_value[17] = GI_defense_value[18] = GI_defense_value[20] = GI_defense_value[21] = GI_defense_value[22] = GI_defense_value[23] = GI_defense_value[24] = GI_defense_value[25] = GI_defense_value[26] = GI_defense_value[27] = -25;
        GI_defense_value[30] = GI_defense_value[31] = GI_defense_value[32] = GI_defense_value[33] = GI_defense_value[34] = GI_defense_value[35] = -20;
        GI_defense_value[38] = GI_defense_value[37] = GI_defense_value[36] = GI_defense_value[28] = -25;
        GI_defense_value[40] = GI_defense_value[41] = GI_defense_value[42] = GI_defense_value[43] = GI_defense_value[44] = -15;
        GI_defense_value[45] = -20; GI_defense_value[46] = GI_defense_value[47] = GI_defense_value[48] = -25;
        GI_defense_value[54] = -15; GI_defense_value[55] = -20; GI_defense_value[56] = GI_defense_value[57] = GI_defense_value[58] = -25;
        // Positive silver defense block: 2 one ring out, 5 on the adjacent squares, with index 80
        // left at 0.
        GI_defense_value[60] = GI_defense_value[61] = GI_defense_value[62] = 2;
        GI_defense_value[64] = -15; GI_defense_value[65] = -20; GI_defense_value[66] = GI_defense_value[67] = GI_defense_value[68] = -25;
        GI_defense_value[70] = GI_defense_value[71] = 5; GI_defense_value[72] = 2;
        GI_defense_value[74] = -15; GI_defense_value[75] = -20; GI_defense_value[76] = GI_defense_value[77] = GI_defense_value[78] = -25;
        GI_defense_value[81] = 5; GI_defense_value[82] = 2;
        GI_defense_value[84] = -15; GI_defense_value[85] = -20; GI_defense_value[86] = GI_defense_value[87] = GI_defense_value[88] = -25;
        GI_defense_value[90] = GI_defense_value[91] = 5; GI_defense_value[92] = 2;
        GI_defense_value[94] = -15; GI_defense_value[95] = -20; GI_defense_value[96] = GI_defense_value[97] = GI_defense_value[98] = -25;
        GI_defense_value[100] = GI_defense_value[101] = GI_defense_value[102] = 2;
        GI_defense_value[104] = -15; GI_defense_value[105] = -20; GI_defense_value[106] = GI_defense_value[107] = GI_defense_value[108] = -25;
        GI_defense_value[114] = -15; GI_defense_value[115] = -20; GI_defense_value[116] = GI_defense_value[117] = GI_defense_value[118] = -25;
        GI_defense_value[120] = GI_defense_value[121] = GI_defense_value[122] = GI_defense_value[123] = GI_defense_value[124] = -15;
        GI_defense_value[125] = -20; GI_defense_value[126] = GI_defense_value[127] = GI_defense_value[128] = -25;
        GI_defense_value[130] = GI_defense_value[131] = GI_defense_value[132] = GI_defense_value[133] = GI_defense_value[134] = GI_defense_value[135] = -20;
        GI_defense_value[136] = GI_defense_value[137] = GI_defense_value[138] = -25;
        GI_defense_value[140] = GI_defense_value[141] = GI_defense_value[142] = GI_defense_value[143] = GI_defense_value[144] = GI_defense_value[145] = GI_defense_value[146] = GI_defense_value[147] = GI_defense_value[148] = -25;
        GI_defense_value[150] = GI_defense_value[151] = GI_defense_value[152] = GI_defense_value[153] = GI_defense_value[154] = GI_defense_value[155] = GI_defense_value[156] = GI_defense_value[157] = GI_defense_value[158] = -25;
        GI_defense_value[160] = GI_defense_value[161] = GI_defense_value[162] = GI_defense_value[163] = GI_defense_value[164] = GI_defense_value[165] = GI_defense_value[166] = GI_defense_value[167] = GI_defense_value[168] = -25;

        //盤の中央(55)との相対位置による値

        GI_center_value[0] = GI_center_value[1] = GI_center_value[2] = GI_center_value[3] = GI_center_value[4] = GI_center_value[5] = GI_center_value[6] = GI_center_value[7] = GI_center_value[8] = -30;
        GI_center_value[10] = GI_center_value[11] = GI_center_value[12] = GI_center_value[13] = GI_center_value[14] = GI_center_value[15] = GI_center_value[16] = GI_center_value[17] = -30;
        GI_center_value[18] = -30; GI_center_value[20] = GI_center_value[21] = GI_center_value[22] = GI_center_value[23] = GI_center_value[24] = GI_center_value[25] = GI_center_value[26] = -30;
        GI_center_value[27] = GI_center_value[28] = -30; GI_center_value[30] = GI_center_value[31] = GI_center_value[32] = GI_center_value[33] = GI_center_value[34] = GI_center_value[35] = -30;
        // Row dy = -4: -25 up to four files away, -30 beyond.
        GI_center_value[36] = GI_center_value[37] = GI_center_value[38] = -30; GI_center_value[40] = GI_center_value[41] = GI_center_value[42] = GI_center_value[43] = GI_center_value[44] = -25; GI_center_value[45] = -30;
        GI_center_value[46] = GI_center_value[47] = GI_center_value[48] = -30; GI_center_value[54] = -25; GI_center_value[55] = GI_center_value[56] = GI_center_value[57] = GI_center_value[58] = -30;
        // Row dy = -3 (indices 50..53) is -20, and the positive 3x3-by-distance block starts at
        // index 60. Index 63, file distance 3, is -20.
        GI_center_value[50] = GI_center_value[51] = GI_center_value[52] = GI_center_value[53] = -20; GI_center_value[60] = 1; GI_center_value[61] = 1; GI_center_value[62] = 1; GI_center_value[63] = -20;
        // Row dy = -1: 2 at file distance 0 and 1, 1 at distance 2, -20 at distance 3, -25 at
        // distance 4.
        GI_center_value[64] = -25; GI_center_value[70] = 2; GI_center_value[71] = 2; GI_center_value[72] = 1; GI_center_value[73] = -20;
        GI_center_value[65] = GI_center_value[66] = GI_center_value[67] = GI_center_value[68] = -30; GI_center_value[74] = -25; GI_center_value[75] = GI_center_value[76] = GI_center_value[77] = GI_center_value[78] = -30;
        // Rows dy = 0, +1 and +2 of the positive block. Index 80 holds the peak 5, index 81 holds
        // 2, and index 82 holds 1; each row ends with -20 at file distance 3.
        GI_center_value[80] = 5; GI_center_value[81] = 2; GI_center_value[82] = 1; GI_center_value[83] = -20; GI_center_value[90] = 2; GI_center_value[91] = 2; GI_center_value[92] = 1; GI_center_value[93] = -20; GI_center_value[100] = 1; GI_center_value[101] = 1; GI_center_value[102] = 1; GI_center_value[103] = -20;
        GI_center_value[84] = -25; GI_center_value[85] = GI_center_value[86] = GI_center_value[87] = GI_center_value[88] = -30; GI_center_value[94] = -25; GI_center_value[95] = GI_center_value[96] = GI_center_value[97] = GI_center_value[98] = -30;
        // Row dy = +2 beyond file distance 3: -25 at 4, then -30.
        GI_center_value[104] = -25; GI_center_value[105] = GI_center_value[106] = GI_center_value[107] = GI_center_value[108] = -30;

        // Row dy = +3 mirrors row -3: -20 near (set on the next line), -25 at file distance 4, -30
        // beyond.
        GI_center_value[114] = -25; GI_center_value[115] = GI_center_value[116] = GI_center_value[117] = GI_center_value[118] = -30;
        // Row dy = +4 is -25 up to four files away, then -30 on the following line.
        GI_center_value[110] = GI_center_value[111] = GI_center_value[112] = GI_center_value[113] = -20; GI_center_value[120] = -25; GI_center_value[121] = GI_center_value[122] = GI_center_value[123] = GI_center_value[124] = -25;
        GI_center_value[125] = GI_center_value[126] = GI_center_value[127] = GI_center_value[128] = -30; GI_center_value[130] = GI_center_value[131] = GI_center_value[132] = GI_center_value[133] = -30;
        GI_center_value[134] = GI_center_value[135] = GI_center_value[136] = GI_center_value[137] = GI_center_value[138] = -30;
        // Rows dy = +6 to +8 are -30 throughout, the minimum of this table and equal to the -30
        // floor EvalGI starts from.
        GI_center_value[140] = GI_center_value[141] = GI_center_value[142] = GI_center_value[143] = GI_center_value[144] = GI_center_value[145] = GI_center_value[146] = GI_center_value[147] = -30; GI_center_value[148] = -30;
        GI_center_value[150] = GI_center_value[151] = GI_center_value[152] = GI_center_value[153] = GI_center_value[154] = GI_center_value[155] = GI_center_value[156] = GI_center_value[157] = -30; GI_center_value[158] = -30;
        GI_center_value[160] = GI_center_value[161] = GI_center_value[162] = GI_center_value[163] = GI_center_value[164] = GI_center_value[165] = GI_center_value[166] = GI_center_value[167] = -30; GI_center_value[168] = -30;




        //toku = 盤上の駒自体の点
        //data = 駒のデータ読み込み用位置
        //mhyou = 持駒表

        data = new int[7];

        // Slot order FU, KY, KE, GI, KI, KA, HI. Eval asks getmotidata for data[i] and multiplies
        // the count by mhyou[i].
        data[0] = BannData.FU; data[1] = BannData.KY; data[2] = BannData.KE; data[3] = BannData.GI; data[4] = BannData.KI; data[5] = BannData.KA; data[6] = BannData.HI;

        // One value per hand slot, in data's order.
        mhyou = new int[7];

        // Slot 0 (FU) is counted with a cap of 5, so 8 pawns in hand add min(5,8)*5 = 25. Slots
        // 1..6 use the full count, e.g. two of slot 5 add 2*120 = 240.
        mhyou[0] = 5; mhyou[1] = 30; mhyou[2] = 30; mhyou[3] = 70; mhyou[4] = 90; mhyou[5] = 120; mhyou[6] = 135;

        // Fifteen slots so that piece codes 1..14 can be used directly as indices.
        toku = new int[15];

        // Eval multiplies each side's count of code i by toku[i] for i = 1..14. For example, three
        // pieces of code 3 add 3*20 = 60.
        toku[1] = 5; toku[2] = 15; toku[3] = 20; toku[4] = 50; toku[5] = 100; toku[6] = 120; toku[7] = 35;
        // Code 14 is weighted 10000. When each side has one piece of that code, the two terms
        // cancel in Eval's difference.
        toku[8] = 45; toku[9] = 45; toku[10] = 70; toku[11] = 135; toku[12] = 150; toku[13] = 70; toku[14] = 10000;

        // Fifteen slots, indexed by piece code like toku.
        exchange = new int[15];

        // Read only by GetAtariPoint, which Eval calls with this array.
        exchange[1] = 9; exchange[2] = 44; exchange[3] = 49; exchange[4] = 119; exchange[5] = 219; exchange[6] = 254; exchange[7] = 39;
        // Entry 14 is 10000, the same value toku uses for code 14.
        exchange[8] = 74; exchange[9] = 74; exchange[10] = 139; exchange[11] = 254; exchange[12] = 284; exchange[13] = 159; exchange[14] = 10000;

        //金

        KI_offense_value = new int[169];
        // Gold defense table, same layout and values as KY_defense_value.
        KI_defense_value = new int[169];
        // Gold offense row dy = -8. The rows below repeat KY_offense_value exactly.
        KI_offense_value[0] = KI_offense_value[1] = KI_offense_value[2] = KI_offense_value[3] = KI_offense_value[4] = KI_offense_value[5] = KI_offense_value[6] = KI_offense_value[7] = KI_offense_value[8] = -25;
        //一段目
        KI_offense_value[10] = KI_offense_value[11] = KI_offense_value[12] = KI_offense_value[13] = KI_offense_value[14] = KI_offense_value[15] = KI_offense_value[16] = KI_offense_value[17] = -20; KI_offense_value[18] = -25;
        //二段目
        KI_offense_value[20] = KI_offense_value[21] = KI_offense_value[22] = KI_offense_value[23] = KI_offense_value[24] = KI_offense_value[25] = KI_offense_value[26] = -15; KI_offense_value[27] = -20; KI_offense_value[28] = -25;
        //三段目
        KI_offense_value[30] = KI_offense_value[31] = KI_offense_value[32] = KI_offense_value[33] = KI_offense_value[34] = KI_offense_value[35] = -10; KI_offense_value[36] = -15; KI_offense_value[37] = -20; KI_offense_value[38] = -25;
        //四段目
        KI_offense_value[40] = KI_offense_value[41] = KI_offense_value[42] = KI_offense_value[43] = KI_offense_value[44] = -5; KI_offense_value[45] = -10; KI_offense_value[46] = -15; KI_offense_value[47] = -20; KI_offense_value[48] = -25;
        //五段目
        KI_offense_value[54] = -5; KI_offense_value[55] = -10; KI_offense_value[56] = -15; KI_offense_value[57] = -20; KI_offense_value[58] = -25;
        //六段目
        KI_offense_value[60] = KI_offense_value[61] = KI_offense_value[62] = 5; KI_offense_value[64] = -5; KI_offense_value[65] = -10; KI_offense_value[66] = -15; KI_offense_value[67] = -20; KI_offense_value[68] = -25;
        //七段目
        KI_offense_value[70] = KI_offense_value[71] = 10; KI_offense_value[72] = 5; KI_offense_value[74] = -5; KI_offense_value[75] = -10; KI_offense_value[76] = -15; KI_offense_value[77] = -20; KI_offense_value[78] = -25;
        //八段目
        KI_offense_value[81] = 10; KI_offense_value[82] = 5;  KI_offense_value[84] = -5; KI_offense_value[85] = -10; KI_offense_value[86] = -15; KI_offense_value[87] = -20; KI_offense_value[88] = -25;
        //九段目
        KI_offense_value[90] = KI_offense_value[91] = 10; KI_offense_value[92] = 5;  KI_offense_value[94] = -5; KI_offense_value[95] = -10; KI_offense_value[96] = -15; KI_offense_value[97] = -20; KI_offense_value[98] = -25;
        //九段目はこんな値
        KI_offense_value[100] = KI_offense_value[101] = KI_offense_value[102] = 5; KI_offense_value[104] = -5; KI_offense_value[105] = -10; KI_offense_value[106] = -15; KI_offense_value[107] = -20; KI_offense_value[108] = -25;
        // Rows dy = +3 to +8 repeat rows -3 to -8.
        KI_offense_value[114] = -5; KI_offense_value[115] = -10; KI_offense_value[116] = -15; KI_offense_value[117] = -20; KI_offense_value[118] = -25;
        KI_offense_value[120] = KI_offense_value[121] = KI_offense_value[122] = KI_offense_value[123] = KI_offense_value[124] = -5; KI_offense_value[125] = -10; KI_offense_value[126] = -15; KI_offense_value[127] = -20; KI_offense_value[128] = -25;
        KI_offense_value[130] = KI_offense_value[131] = KI_offense_value[132] = KI_offense_value[133] = KI_offense_value[134] = KI_offense_value[135] = -10; KI_offense_value[136] = -15; KI_offense_value[137] = -20; KI_offense_value[138] = -25;
        KI_offense_value[140] = KI_offense_value[141] = KI_offense_value[142] = KI_offense_value[143] = KI_offense_value[144] = KI_offense_value[145] = KI_offense_value[146] = -15; KI_offense_value[147] = -20; KI_offense_value[148] = -25;
        KI_offense_value[150] = KI_offense_value[151] = KI_offense_value[152] = KI_offense_value[153] = KI_offense_value[154] = KI_offense_value[155] = KI_offense_value[156] = KI_offense_value[157] = -20; KI_offense_value[158] = -25;
        KI_offense_value[160] = KI_offense_value[161] = KI_offense_value[162] = KI_offense_value[163] = KI_offense_value[164] = KI_offense_value[165] = KI_offense_value[166] = KI_offense_value[167] = KI_offense_value[168] = -25;



        // Gold defense rows, same values as the lance, knight and silver defense tables.
        KI_defense_value[0] = KI_defense_value[1] = KI_defense_value[2] = KI_defense_value[3] = KI_defense_value[4] = KI_defense_value[5] = KI_defense_value[6] = KI_defense_value[7] = KI_defense_value[8] = -25;
        KI_defense_value[10] = KI_defense_value[11] = KI_defense_value[12] = KI_defense_value[13] = KI_defense_value[14] = KI_defense_value[15] = KI_defense_value[16] = KI_defense_value[17] = KI_defense_value[18] = KI_defense_value[20] = KI_defense_value[21] = KI_defense_value[22] = KI_defense_value[23] = KI_defense_value[24] = KI_defense_value[25] = KI_defense_value[26] = KI_defense_value[27] = -25;
        KI_defense_value[30] = KI_defense_value[31] = KI_defense_value[32] = KI_defense_value[33] = KI_defense_value[34] = KI_defense_value[35] = -20;
        KI_defense_value[38] = KI_defense_value[37] = KI_defense_value[36] = KI_defense_value[28] = -25;
        KI_defense_value[40] = KI_defense_value[41] = KI_defense_value[42] = KI_defense_value[43] = KI_defense_value[44] = -15;
        KI_defense_value[45] = -20; KI_defense_value[46] = KI_defense_value[47] = KI_defense_value[48] = -25;
        KI_defense_value[54] = -15; KI_defense_value[55] = -20; KI_defense_value[56] = KI_defense_value[57] = KI_defense_value[58] = -25;
        // Positive gold defense block: 2 one ring out and 5 adjacent, within two ranks and files
        // of the own king.
        KI_defense_value[60] = KI_defense_value[61] = KI_defense_value[62] = 2;
        KI_defense_value[64] = -15; KI_defense_value[65] = -20; KI_defense_value[66] = KI_defense_value[67] = KI_defense_value[68] = -25;
        KI_defense_value[70] = KI_defense_value[71] = 5; KI_defense_value[72] = 2;
        KI_defense_value[74] = -15; KI_defense_value[75] = -20; KI_defense_value[76] = KI_defense_value[77] = KI_defense_value[78] = -25;
        KI_defense_value[81] = 5; KI_defense_value[82] = 2;
        KI_defense_value[84] = -15; KI_defense_value[85] = -20; KI_defense_value[86] = KI_defense_value[87] = KI_defense_value[88] = -25;
        KI_defense_value[90] = KI_defense_value[91] = 5; KI_defense_value[92] = 2;
        KI_defense_value[94] = -15; KI_defense_value[95] = -20; KI_defense_value[96] = KI_defense_value[97] = KI_defense_value[98] = -25;
        KI_defense_value[100] = KI_defense_value[101] = KI_defense_value[102] = 2;
        KI_defense_value[104] = -15; KI_defense_value[105] = -20; KI_defense_value[106] = KI_defense_value[107] = KI_defense_value[108] = -25;
        KI_defense_value[114] = -15; KI_defense_value[115] = -20; KI_defense_value[116] = KI_defense_value[117] = KI_defense_value[118] = -25;
        KI_defense_value[120] = KI_defense_value[121] = KI_defense_value[122] = KI_defense_value[123] = KI_defense_value[124] = -15;
        KI_defense_value[125] = -20; KI_defense_value[126] = KI_defense_value[127] = KI_defense_value[128] = -25;
        KI_defense_value[130] = KI_defense_value[131] = KI_defense_value[132] = KI_defense_value[133] = KI_defense_value[134] = KI_defense_value[135] = -20;
        KI_defense_value[136] = KI_defense_value[137] = KI_defense_value[138] = -25;
        KI_defense_value[140] = KI_defense_value[141] = KI_defense_value[142] = KI_defense_value[143] = KI_defense_value[144] = KI_defense_value[145] = KI_defense_value[146] = KI_defense_value[147] = KI_defense_value[148] = -25;
        KI_defense_value[150] = KI_defense_value[151] = KI_defense_value[152] = KI_defense_value[153] = KI_defense_value[154] = KI_defense_value[155] = KI_defense_value[156] = KI_defense_value[157] = KI_defense_value[158] = -25;
        // Last gold defense row, dy = +8, all -25.
        KI_defense_value[160] = KI_defense_value[161] = KI_defense_value[162] = KI_defense_value[163] = KI_defense_value[164] = KI_defense_value[165] = KI_defense_value[166] = KI_defense_value[167] = KI_defense_value[168] = -25;



        // Offense table shared by piece codes 7..10, same values as KY_offense_value.
        NARI_offense_value = new int[169];
        // Defense table shared by piece codes 7..10, same values as KY_defense_value.
        NARI_defense_value = new int[169];
        // Row dy = -8 of the shared offense table. The following rows match the lance rows.
        NARI_offense_value[0] = NARI_offense_value[1] = NARI_offense_value[2] = NARI_offense_value[3] = NARI_offense_value[4] = NARI_offense_value[5] = NARI_offense_value[6] = NARI_offense_value[7] = NARI_offense_value[8] = -25;
        //一段目
        NARI_offense_value[10] = NARI_offense_value[11] = NARI_offense_value[12] = NARI_offense_value[13] = NARI_offense_value[14] = NARI_offense_value[15] = NARI_offense_value[16] = NARI_offense_value[17] = -20; NARI_offense_value[18] = -25;
        //二段目
        NARI_offense_value[20] = NARI_offense_value[21] = NARI_offense_value[22] = NARI_offense_value[23] = NARI_offense_value[24] = NARI_offense_value[25] = NARI_offense_value[26] = -15; NARI_offense_value[27] = -20; NARI_offense_value[28] = -25;
        //三段目
        NARI_offense_value[30] = NARI_offense_value[31] = NARI_offense_value[32] = NARI_offense_value[33] = NARI_offense_value[34] = NARI_offense_value[35] = -10; NARI_offense_value[36] = -15; NARI_offense_value[37] = -20; NARI_offense_value[38] = -25;
        //四段目
        NARI_offense_value[40] = NARI_offense_value[41] = NARI_offense_value[42] = NARI_offense_value[43] = NARI_offense_value[44] = -5; NARI_offense_value[45] = -10; NARI_offense_value[46] = -15; NARI_offense_value[47] = -20; NARI_offense_value[48] = -25;
        //五段目
        NARI_offense_value[54] = -5; NARI_offense_value[55] = -10; NARI_offense_value[56] = -15; NARI_offense_value[57] = -20; NARI_offense_value[58] = -25;
        //六段目
        NARI_offense_value[60] = NARI_offense_value[61] = NARI_offense_value[62] = 5; NARI_offense_value[64] = -5; NARI_offense_value[65] = -10; NARI_offense_value[66] = -15; NARI_offense_value[67] = -20; NARI_offense_value[68] = -25;
        //七段目
        NARI_offense_value[70] = NARI_offense_value[71] = 10; NARI_offense_value[72] = 5; NARI_offense_value[74] = -5; NARI_offense_value[75] = -10; NARI_offense_value[76] = -15; NARI_offense_value[77] = -20; NARI_offense_value[78] = -25;
        //八段目
        NARI_offense_value[81] = 10; NARI_offense_value[82] = 5;  NARI_offense_value[84] = -5; NARI_offense_value[85] = -10; NARI_offense_value[86] = -15; NARI_offense_value[87] = -20; NARI_offense_value[88] = -25;
        //九段目
        NARI_offense_value[90] = NARI_offense_value[91] = 10; NARI_offense_value[92] = 5;  NARI_offense_value[94] = -5; NARI_offense_value[95] = -10; NARI_offense_value[96] = -15; NARI_offense_value[97] = -20; NARI_offense_value[98] = -25;
        //九段目はこんな値
        NARI_offense_value[100] = NARI_offense_value[101] = NARI_offense_value[102] = 5; NARI_offense_value[104] = -5; NARI_offense_value[105] = -10; NARI_offense_value[106] = -15; NARI_offense_value[107] = -20; NARI_offense_value[108] = -25;
        // Rows dy = +3 to +8 repeat rows -3 to -8.
        NARI_offense_value[114] = -5; NARI_offense_value[115] = -10; NARI_offense_value[116] = -15; NARI_offense_value[117] = -20; NARI_offense_value[118] = -25;
        NARI_offense_value[120] = NARI_offense_value[121] = NARI_offense_value[122] = NARI_offense_value[123] = NARI_offense_value[124] = -5; NARI_offense_value[125] = -10; NARI_offense_value[126] = -15; NARI_offense_value[127] = -20; NARI_offense_value[128] = -25;
        NARI_offense_value[130] = NARI_offense_value[131] = NARI_offense_value[132] = NARI_offense_value[133] = NARI_offense_value[134] = NARI_offense_value[135] = -10; NARI_offense_value[136] = -15; NARI_offense_value[137] = -20; NARI_offense_value[138] = -25;
        NARI_offense_value[140] = NARI_offense_value[141] = NARI_offense_value[142] = NARI_offense_value[143] = NARI_offense_value[144] = NARI_offense_value[145] = NARI_offense_value[146] = -15; NARI_offense_value[147] = -20; NARI_offense_value[148] = -25;
        NARI_offense_value[150] = NARI_offense_value[151] = NARI_offense_value[152] = NARI_offense_value[153] = NARI_offense_value[154] = NARI_offense_value[155] = NARI_offense_value[156] = NARI_offense_value[157] = -20; NARI_offense_value[158] = -25;
        NARI_offense_value[160] = NARI_offense_value[161] = NARI_offense_value[162] = NARI_offense_value[163] = NARI_offense_value[164] = NARI_offense_value[165] = NARI_offense_value[166] = NARI_offense_value[167] = NARI_offense_value[168] = -25;



        // Shared defense rows for codes 7..10, with the same positive block around the own king as
        // the other defense tables.
        NARI_defense_value[0] = NARI_defense_value[1] = NARI_defense_value[2] = NARI_defense_value[3] = NARI_defense_value[4] = NARI_defense_value[5] = NARI_defense_value[6] = NARI_defense_value[7] = NARI_defense_value[8] = -25;
        NARI_defense_value[10] = NARI_defense_value[11] = NARI_defense_value[12] = NARI_defense_value[13] = NARI_defense_value[14] = NARI_defense_value[15] = NARI_defense_value[16] = NARI_defense_value[17] = NARI_defense_value[18] = NARI_defense_value[20] = NARI_defense_value[21] = NARI_defense_value[22] = NARI_defense_value[23] = NARI_defense_value[24] = NARI_defense_value[25] = NARI_defense_value[26] = NARI_defense_value[27] = -25;
        NARI_defense_value[30] = NARI_defense_value[31] = NARI_defense_value[32] = NARI_defense_value[33] = NARI_defense_value[34] = NARI_defense_value[35] = -20;
        NARI_defense_value[38] = NARI_defense_value[37] = NARI_defense_value[36] = NARI_defense_value[28] = -25;
        NARI_defense_value[40] = NARI_defense_value[41] = NARI_defense_value[42] = NARI_defense_value[43] = NARI_defense_value[44] = -15;
        NARI_defense_value[45] = -20; NARI_defense_value[46] = NARI_defense_value[47] = NARI_defense_value[48] = -25;
        NARI_defense_value[54] = -15; NARI_defense_value[55] = -20; NARI_defense_value[56] = NARI_defense_value[57] = NARI_defense_value[58] = -25;
        // Positive block start: 2 at dy -2, file distance 0..2.
        NARI_defense_value[60] = NARI_defense_value[61] = NARI_defense_value[62] = 2;
        NARI_defense_value[64] = -15; NARI_defense_value[65] = -20; NARI_defense_value[66] = NARI_defense_value[67] = NARI_defense_value[68] = -25;
        NARI_defense_value[70] = NARI_defense_value[71] = 5; NARI_defense_value[72] = 2;
        NARI_defense_value[74] = -15; NARI_defense_value[75] = -20; NARI_defense_value[76] = NARI_defense_value[77] = NARI_defense_value[78] = -25;
        NARI_defense_value[81] = 5; NARI_defense_value[82] = 2;
        NARI_defense_value[84] = -15; NARI_defense_value[85] = -20; NARI_defense_value[86] = NARI_defense_value[87] = NARI_defense_value[88] = -25;
        NARI_defense_value[90] = NARI_defense_value[91] = 5; NARI_defense_value[92] = 2;
        NARI_defense_value[94] = -15; NARI_defense_value[95] = -20; NARI_defense_value[96] = NARI_defense_value[97] = NARI_defense_value[98] = -25;
        NARI_defense_value[100] = NARI_defense_value[101] = NARI_defense_value[102] = 2;
        NARI_defense_value[104] = -15; NARI_defense_value[105] = -20; NARI_defense_value[106] = NARI_defense_value[107] = NARI_defense_value[108] = -25;
        NARI_defense_value[114] = -15; NARI_defense_value[115] = -20; NARI_defense_value[116] = NARI_defense_value[117] = NARI_defense_value[118] = -25;
        NARI_defense_value[120] = NARI_defense_value[121] = NARI_defense_value[122] = NARI_defense_value[123] = NARI_defense_value[124] = -15;
        NARI_defense_value[125] = -20; NARI_defense_value[126] = NARI_defense_value[127] = NARI_defense_value[128] = -25;
        NARI_defense_value[130] = NARI_defense_value[131] = NARI_defense_value[132] = NARI_defense_value[133] = NARI_defense_value[134] = NARI_defense_value[135] = -20;
        NARI_defense_value[136] = NARI_defense_value[137] = NARI_defense_value[138] = -25;
        NARI_defense_value[140] = NARI_defense_value[141] = NARI_defense_value[142] = NARI_defense_value[143] = NARI_defense_value[144] = NARI_defense_value[145] = NARI_defense_value[146] = NARI_defense_value[147] = NARI_defense_value[148] = -25;
        NARI_defense_value[150] = NARI_defense_value[151] = NARI_defense_value[152] = NARI_defense_value[153] = NARI_defense_value[154] = NARI_defense_value[155] = NARI_defense_value[156] = NARI_defense_value[157] = NARI_defense_value[158] = -25;
        NARI_defense_value[160] = NARI_defense_value[161] = NARI_defense_value[162] = NARI_defense_value[163] = NARI_defense_value[164] = NARI_defense_value[165] = NARI_defense_value[166] = NARI_defense_value[167] = NARI_defense_value[168] = -25;



        //盤の中央(55)との相対位置による値

        NARI_center_value = new int[169];
        // Shared centre table for codes 7..10, same values as GI_center_value, indexed relative to
        // square 55.
        NARI_center_value[0] = NARI_center_value[1] = NARI_center_value[2] = NARI_center_value[3] = NARI_center_value[4] = NARI_center_value[5] = NARI_center_value[6] = NARI_center_value[7] = NARI_center_value[8] = -30;
        NARI_center_value[10] = NARI_center_value[11] = NARI_center_value[12] = NARI_center_value[13] = NARI_center_value[14] = NARI_center_value[15] = NARI_center_value[16] = NARI_center_value[17] = -30;
        NARI_center_value[18] = -30; NARI_center_value[20] = NARI_center_value[21] = NARI_center_value[22] = NARI_center_value[23] = NARI_center_value[24] = NARI_center_value[25] = NARI_center_value[26] = -30;
        NARI_center_value[27] = NARI_center_value[28] = -30; NARI_center_value[30] = NARI_center_value[31] = NARI_center_value[32] = NARI_center_value[33] = NARI_center_value[34] = NARI_center_value[35] = -30;
        NARI_center_value[36] = NARI_center_value[37] = NARI_center_value[38] = -30; NARI_center_value[40] = NARI_center_value[41] = NARI_center_value[42] = NARI_center_value[43] = NARI_center_value[44] = -25; NARI_center_value[45] = -30;
        NARI_center_value[46] = NARI_center_value[47] = NARI_center_value[48] = -30; NARI_center_value[54] = -25; NARI_center_value[55] = NARI_center_value[56] = NARI_center_value[57] = NARI_center_value[58] = -30;
        // Rows dy = -3 and -2: -20 just outside the block, then 1 at file distance 0..2 of row -2.
        NARI_center_value[50] = NARI_center_value[51] = NARI_center_value[52] = NARI_center_value[53] = -20; NARI_center_value[60] = 1; NARI_center_value[61] = 1; NARI_center_value[62] = 1; NARI_center_value[63] = -20;
        NARI_center_value[64] = -25; NARI_center_value[70] = 2; NARI_center_value[71] = 2; NARI_center_value[72] = 1; NARI_center_value[73] = -20;
        NARI_center_value[65] = NARI_center_value[66] = NARI_center_value[67] = NARI_center_value[68] = -30; NARI_center_value[74] = -25; NARI_center_value[75] = NARI_center_value[76] = NARI_center_value[77] = NARI_center_value[78] = -30;
        // Peak 5 at index 80 (on square 55 itself). Rows dy = -1..+2 keep 1 or 2 inside the block
        // and -20 at file distance 3.
        NARI_center_value[80] = 5; NARI_center_value[81] = 2; NARI_center_value[82] = 1; NARI_center_value[83] = -20; NARI_center_value[90] = 2; NARI_center_value[91] = 2; NARI_center_value[92] = 1; NARI_center_value[93] = -20; NARI_center_value[100] = 1; NARI_center_value[101] = 1; NARI_center_value[102] = 1; NARI_center_value[103] = -20;
        NARI_center_value[84] = -25; NARI_center_value[85] = NARI_center_value[86] = NARI_center_value[87] = NARI_center_value[88] = -30; NARI_center_value[94] = -25; NARI_center_value[95] = NARI_center_value[96] = NARI_center_value[97] = NARI_center_value[98] = -30;
        NARI_center_value[104] = -25; NARI_center_value[105] = NARI_center_value[106] = NARI_center_value[107] = NARI_center_value[108] = -30;
        NARI_center_value[114] = -25; NARI_center_value[115] = NARI_center_value[116] = NARI_center_value[117] = NARI_center_value[118] = -30;
        NARI_center_value[110] = NARI_center_value[111] = NARI_center_value[112] = NARI_center_value[113] = -20; NARI_center_value[120] = -25; NARI_center_value[121] = NARI_center_value[122] = NARI_center_value[123] = NARI_center_value[124] = -25;
        NARI_center_value[125] = NARI_center_value[126] = NARI_center_value[127] = NARI_center_value[128] = -30; NARI_center_value[130] = NARI_center_value[131] = NARI_center_value[132] = NARI_center_value[133] = -30;
        NARI_center_value[134] = NARI_center_value[135] = NARI_center_value[136] = NARI_center_value[137] = NARI_center_value[138] = -30;
        NARI_center_value[140] = NARI_center_value[141] = NARI_center_value[142] = NARI_center_value[143] = NARI_center_value[144] = NARI_center_value[145] = NARI_center_value[146] = NARI_center_value[147] = -30; NARI_center_value[148] = -30;
        NARI_center_value[150] = NARI_center_value[151] = NARI_center_value[152] = NARI_center_value[153] = NARI_center_value[154] = NARI_center_value[155] = NARI_center_value[156] = NARI_center_value[157] = -30; NARI_center_value[158] = -30;
        // Last centre row, dy = +8, all -30.
        NARI_center_value[160] = NARI_center_value[161] = NARI_center_value[162] = NARI_center_value[163] = NARI_center_value[164] = NARI_center_value[165] = NARI_center_value[166] = NARI_center_value[167] = -30; NARI_center_value[168] = -30;




        // Guard counters reset by each EvalKatasa call. [0] counts the king owner's GI, KI and UM
        // on the eight adjacent squares; [1] counts them on the outer squares that pass the
        // two-file, two-rank test.
        KT_kana = new int[2];
        // Offsets from the king square. EvalKatasa multiplies them by teban, so the other side
        // sees the same pattern mirrored.
        KT_root = new int[19];
        // Slots 0..7 are the eight neighbours. Their bit positions in KT_movable group them into
        // front (slots 0..2), back (3..5) and sides (6, 7).
        KT_root[0] = -10; KT_root[1] = -11; KT_root[2] = -9;//左前，前，右前
        KT_root[3] = 10; KT_root[4] = 9; KT_root[5] = 11;//左後，後，右後
        KT_root[6] = -1; KT_root[7] = 1;//左，右
        // Slots 8..18 reach farther from the king. EvalKatasa counts them only when the resulting
        // square is within two files and two ranks by getbannx and getbanny, and only for enemy
        // control and outer guards.
        KT_root[8] = 19; KT_root[9] = 20; KT_root[10] = 21;
        KT_root[11] = -21; KT_root[12] = -20; KT_root[13] = -19;
        KT_root[14] = 18;
        KT_root[15] = 8; KT_root[16] = -2;
        KT_root[17] = -12; KT_root[18] = -22;


        // One flag bit per KT_root slot. For the neighbours, the front bits are 16+4+128 (slots
        // 0..2), the back bits are 8+1+32 (slots 3..5) and the side bits are 2 and 64. The mask
        // 189 = 128+32+16+8+4+1 therefore covers front and back but not the sides.
        KT_movable = new int[19];
        KT_movable[0] = 16; KT_movable[1] = 4; KT_movable[2] = 128; KT_movable[3] = 8; KT_movable[4] = 1; KT_movable[5] = 32;
        KT_movable[6] = 2; KT_movable[7] = 64; KT_movable[8] = 256; KT_movable[9] = 512; KT_movable[10] = 1024;
        KT_movable[11] = 2048; KT_movable[12] = 4096; KT_movable[13] = 8192; KT_movable[14] = 16384;
        KT_movable[15] = 32768; KT_movable[16] = 65536;
        KT_movable[17] = 131072; KT_movable[18] = 262144;


        // Weight of enemy control per KT_root slot, in the same slot order.
        KT_point = new int[19];

        // A controlled neighbour adds half its weight with integer division, e.g. slot 1 adds 11/2
        // = 5. An outer slot (8..18) adds its full weight of 4 or 5.
        KT_point[0] = 9; KT_point[1] = 11; KT_point[2] = 8; KT_point[3] = 9; KT_point[4] = 11;
        KT_point[5] = 8; KT_point[6] = 20; KT_point[7] = 8;
        KT_point[8] = 4; KT_point[9] = 4; KT_point[10] = 4; KT_point[11] = 4;
        KT_point[12] = 4; KT_point[13] = 4; KT_point[14] = 4;
        KT_point[15] = 5; KT_point[16] = 5;
        KT_point[17] = 5; KT_point[18] = 4;

        // Bishop and horse offense table, same values as KY_offense_value. It has no defense or
        // centre counterpart.
        KAUM_offense_value = new int[169];
        // Row dy = -8. The rows below repeat the lance offense rows.
        KAUM_offense_value[0] = KAUM_offense_value[1] = KAUM_offense_value[2] = KAUM_offense_value[3] = KAUM_offense_value[4] = KAUM_offense_value[5] = KAUM_offense_value[6] = KAUM_offense_value[7] = KAUM_offense_value[8] = -25;
        //一段目
        KAUM_offense_value[10] = KAUM_offense_value[11] = KAUM_offense_value[12] = KAUM_offense_value[13] = KAUM_offense_value[14] = KAUM_offense_value[15] = KAUM_offense_value[16] = KAUM_offense_value[17] = -20; KAUM_offense_value[18] = -25;
        //二段目
        KAUM_offense_value[20] = KAUM_offense_value[21] = KAUM_offense_value[22] = KAUM_offense_value[23] = KAUM_offense_value[24] = KAUM_offense_value[25] = KAUM_offense_value[26] = -15; KAUM_offense_value[27] = -20; KAUM_offense_value[28] = -25;
        //三段目
        KAUM_offense_value[30] = KAUM_offense_value[31] = KAUM_offense_value[32] = KAUM_offense_value[33] = KAUM_offense_value[34] = KAUM_offense_value[35] = -10; KAUM_offense_value[36] = -15; KAUM_offense_value[37] = -20; KAUM_offense_value[38] = -25;
        //四段目
        KAUM_offense_value[40] = KAUM_offense_value[41] = KAUM_offense_value[42] = KAUM_offense_value[43] = KAUM_offense_value[44] = -5; KAUM_offense_value[45] = -10; KAUM_offense_value[46] = -15; KAUM_offense_value[47] = -20; KAUM_offense_value[48] = -25;
        //五段目
        KAUM_offense_value[54] = -5; KAUM_offense_value[55] = -10; KAUM_offense_value[56] = -15; KAUM_offense_value[57] = -20; KAUM_offense_value[58] = -25;
        //六段目
        KAUM_offense_value[60] = KAUM_offense_value[61] = KAUM_offense_value[62] = 5; KAUM_offense_value[64] = -5; KAUM_offense_value[65] = -10; KAUM_offense_value[66] = -15; KAUM_offense_value[67] = -20; KAUM_offense_value[68] = -25;
        //七段目
        KAUM_offense_value[70] = KAUM_offense_value[71] = 10; KAUM_offense_value[72] = 5; KAUM_offense_value[74] = -5; KAUM_offense_value[75] = -10; KAUM_offense_value[76] = -15; KAUM_offense_value[77] = -20; KAUM_offense_value[78] = -25;
        //八段目
        KAUM_offense_value[81] = 10; KAUM_offense_value[82] = 5;  KAUM_offense_value[84] = -5; KAUM_offense_value[85] = -10; KAUM_offense_value[86] = -15; KAUM_offense_value[87] = -20; KAUM_offense_value[88] = -25;
        //九段目
        KAUM_offense_value[90] = KAUM_offense_value[91] = 10; KAUM_offense_value[92] = 5;  KAUM_offense_value[94] = -5; KAUM_offense_value[95] = -10; KAUM_offense_value[96] = -15; KAUM_offense_value[97] = -20; KAUM_offense_value[98] = -25;
        //九段目はこんな値
        KAUM_offense_value[100] = KAUM_offense_value[101] = KAUM_offense_value[102] = 5; KAUM_offense_value[104] = -5; KAUM_offense_value[105] = -10; KAUM_offense_value[106] = -15; KAUM_offense_value[107] = -20; KAUM_offense_value[108] = -25;
        // Rows dy = +3 to +8 repeat rows -3 to -8.
        KAUM_offense_value[114] = -5; KAUM_offense_value[115] = -10; KAUM_offense_value[116] = -15; KAUM_offense_value[117] = -20; KAUM_offense_value[118] = -25;
        KAUM_offense_value[120] = KAUM_offense_value[121] = KAUM_offense_value[122] = KAUM_offense_value[123] = KAUM_offense_value[124] = -5; KAUM_offense_value[125] = -10; KAUM_offense_value[126] = -15; KAUM_offense_value[127] = -20; KAUM_offense_value[128] = -25;
        KAUM_offense_value[130] = KAUM_offense_value[131] = KAUM_offense_value[132] = KAUM_offense_value[133] = KAUM_offense_value[134] = KAUM_offense_value[135] = -10; KAUM_offense_value[136] = -15; KAUM_offense_value[137] = -20; KAUM_offense_value[138] = -25;
        KAUM_offense_value[140] = KAUM_offense_value[141] = KAUM_offense_value[142] = KAUM_offense_value[143] = KAUM_offense_value[144] = KAUM_offense_value[145] = KAUM_offense_value[146] = -15; KAUM_offense_value[147] = -20; KAUM_offense_value[148] = -25;
        KAUM_offense_value[150] = KAUM_offense_value[151] = KAUM_offense_value[152] = KAUM_offense_value[153] = KAUM_offense_value[154] = KAUM_offense_value[155] = KAUM_offense_value[156] = KAUM_offense_value[157] = -20; KAUM_offense_value[158] = -25;
        KAUM_offense_value[160] = KAUM_offense_value[161] = KAUM_offense_value[162] = KAUM_offense_value[163] = KAUM_offense_value[164] = KAUM_offense_value[165] = KAUM_offense_value[166] = KAUM_offense_value[167] = KAUM_offense_value[168] = -25;


        // Five slots: four steps plus a 0 terminator in slot 4.
        KAUM_angle = new int[5];

        // Four diagonal steps in opposite pairs (9/-9, 11/-11). Because the set is closed under
        // negation, EvalKAUM uses the same list for both sides without flipping signs.
        KAUM_angle[0] = 9; KAUM_angle[1] = -11; KAUM_angle[2] = 11; KAUM_angle[3] = -9;

        // Rook and dragon offense table, same values as KY_offense_value.
        HIRY_offense_value = new int[169];
        // Row dy = -8. The rows below repeat the lance offense rows.
        HIRY_offense_value[0] = HIRY_offense_value[1] = HIRY_offense_value[2] = HIRY_offense_value[3] = HIRY_offense_value[4] = HIRY_offense_value[5] = HIRY_offense_value[6] = HIRY_offense_value[7] = HIRY_offense_value[8] = -25;
        //一段目
        HIRY_offense_value[10] = HIRY_offense_value[11] = HIRY_offense_value[12] = HIRY_offense_value[13] = HIRY_offense_value[14] = HIRY_offense_value[15] = HIRY_offense_value[16] = HIRY_offense_value[17] = -20; HIRY_offense_value[18] = -25;
        //二段目
        HIRY_offense_value[20] = HIRY_offense_value[21] = HIRY_offense_value[22] = HIRY_offense_value[23] = HIRY_offense_value[24] = HIRY_offense_value[25] = HIRY_offense_value[26] = -15; HIRY_offense_value[27] = -20; HIRY_offense_value[28] = -25;
        //三段目
        HIRY_offense_value[30] = HIRY_offense_value[31] = HIRY_offense_value[32] = HIRY_offense_value[33] = HIRY_offense_value[34] = HIRY_offense_value[35] = -10; HIRY_offense_value[36] = -15; HIRY_offense_value[37] = -20; HIRY_offense_value[38] = -25;
        //四段目
        HIRY_offense_value[40] = HIRY_offense_value[41] = HIRY_offense_value[42] = HIRY_offense_value[43] = HIRY_offense_value[44] = -5; HIRY_offense_value[45] = -10; HIRY_offense_value[46] = -15; HIRY_offense_value[47] = -20; HIRY_offense_value[48] = -25;
        //五段目
        HIRY_offense_value[54] = -5; HIRY_offense_value[55] = -10; HIRY_offense_value[56] = -15; HIRY_offense_value[57] = -20; HIRY_offense_value[58] = -25;
        //六段目
        HIRY_offense_value[60] = HIRY_offense_value[61] = HIRY_offense_value[62] = 5; HIRY_offense_value[64] = -5; HIRY_offense_value[65] = -10; HIRY_offense_value[66] = -15; HIRY_offense_value[67] = -20; HIRY_offense_value[68] = -25;
        //七段目
        HIRY_offense_value[70] = HIRY_offense_value[71] = 10; HIRY_offense_value[72] = 5; HIRY_offense_value[74] = -5; HIRY_offense_value[75] = -10; HIRY_offense_value[76] = -15; HIRY_offense_value[77] = -20; HIRY_offense_value[78] = -25;
        //八段目
        HIRY_offense_value[81] = 10; HIRY_offense_value[82] = 5;  HIRY_offense_value[84] = -5; HIRY_offense_value[85] = -10; HIRY_offense_value[86] = -15; HIRY_offense_value[87] = -20; HIRY_offense_value[88] = -25;
        //九段目
        HIRY_offense_value[90] = HIRY_offense_value[91] = 10; HIRY_offense_value[92] = 5;  HIRY_offense_value[94] = -5; HIRY_offense_value[95] = -10; HIRY_offense_value[96] = -15; HIRY_offense_value[97] = -20; HIRY_offense_value[98] = -25;
        //九段目はこんな値
        HIRY_offense_value[100] = HIRY_offense_value[101] = HIRY_offense_value[102] = 5; HIRY_offense_value[104] = -5; HIRY_offense_value[105] = -10; HIRY_offense_value[106] = -15; HIRY_offense_value[107] = -20; HIRY_offense_value[108] = -25;
        // Rows dy = +3 to +8 repeat rows -3 to -8.
        HIRY_offense_value[114] = -5; HIRY_offense_value[115] = -10; HIRY_offense_value[116] = -15; HIRY_offense_value[117] = -20; HIRY_offense_value[118] = -25;
        HIRY_offense_value[120] = HIRY_offense_value[121] = HIRY_offense_value[122] = HIRY_offense_value[123] = HIRY_offense_value[124] = -5; HIRY_offense_value[125] = -10; HIRY_offense_value[126] = -15; HIRY_offense_value[127] = -20; HIRY_offense_value[128] = -25;
        HIRY_offense_value[130] = HIRY_offense_value[131] = HIRY_offense_value[132] = HIRY_offense_value[133] = HIRY_offense_value[134] = HIRY_offense_value[135] = -10; HIRY_offense_value[136] = -15; HIRY_offense_value[137] = -20; HIRY_offense_value[138] = -25;
        HIRY_offense_value[140] = HIRY_offense_value[141] = HIRY_offense_value[142] = HIRY_offense_value[143] = HIRY_offense_value[144] = HIRY_offense_value[145] = HIRY_offense_value[146] = -15; HIRY_offense_value[147] = -20; HIRY_offense_value[148] = -25;
        HIRY_offense_value[150] = HIRY_offense_value[151] = HIRY_offense_value[152] = HIRY_offense_value[153] = HIRY_offense_value[154] = HIRY_offense_value[155] = HIRY_offense_value[156] = HIRY_offense_value[157] = -20; HIRY_offense_value[158] = -25;
        HIRY_offense_value[160] = HIRY_offense_value[161] = HIRY_offense_value[162] = HIRY_offense_value[163] = HIRY_offense_value[164] = HIRY_offense_value[165] = HIRY_offense_value[166] = HIRY_offense_value[167] = HIRY_offense_value[168] = -25;


        // Rook and dragon centre table, same values as GI_center_value, read against square 55.
        HIRY_center_value = new int[169];
        HIRY_center_value[0] = HIRY_center_value[1] = HIRY_center_value[2] = HIRY_center_value[3] = HIRY_center_value[4] = HIRY_center_value[5] = HIRY_center_value[6] = HIRY_center_value[7] = HIRY_center_value[8] = -30;
        HIRY_center_value[10] = HIRY_center_value[11] = HIRY_center_value[12] = HIRY_center_value[13] = HIRY_center_value[14] = HIRY_center_value[15] = HIRY_center_value[16] = HIRY_center_value[17] = -30;
        HIRY_center_value[18] = -30; HIRY_center_value[20] = HIRY_center_value[21] = HIRY_center_value[22] = HIRY_center_value[23] = HIRY_center_value[24] = HIRY_center_value[25] = HIRY_center_value[26] = -30;
        HIRY_center_value[27] = HIRY_center_value[28] = -30; HIRY_center_value[30] = HIRY_center_value[31] = HIRY_center_value[32] = HIRY_center_value[33] = HIRY_center_value[34] = HIRY_center_value[35] = -30;
        HIRY_center_value[36] = HIRY_center_value[37] = HIRY_center_value[38] = -30; HIRY_center_value[40] = HIRY_center_value[41] = HIRY_center_value[42] = HIRY_center_value[43] = HIRY_center_value[44] = -25; HIRY_center_value[45] = -30;
        HIRY_center_value[46] = HIRY_center_value[47] = HIRY_center_value[48] = -30; HIRY_center_value[54] = -25; HIRY_center_value[55] = HIRY_center_value[56] = HIRY_center_value[57] = HIRY_center_value[58] = -30;
        // Rows dy = -3 and -2: -20 just outside the positive block, 1 inside it.
        HIRY_center_value[50] = HIRY_center_value[51] = HIRY_center_value[52] = HIRY_center_value[53] = -20; HIRY_center_value[60] = 1; HIRY_center_value[61] = 1; HIRY_center_value[62] = 1; HIRY_center_value[63] = -20;
        HIRY_center_value[64] = -25; HIRY_center_value[70] = 2; HIRY_center_value[71] = 2; HIRY_center_value[72] = 1; HIRY_center_value[73] = -20;
        HIRY_center_value[65] = HIRY_center_value[66] = HIRY_center_value[67] = HIRY_center_value[68] = -30; HIRY_center_value[74] = -25; HIRY_center_value[75] = HIRY_center_value[76] = HIRY_center_value[77] = HIRY_center_value[78] = -30;
        // Peak 5 at index 80, then 2 and 1 inside the block and -20 at file distance 3 for rows dy
        // 0..+2.
        HIRY_center_value[80] = 5; HIRY_center_value[81] = 2; HIRY_center_value[82] = 1; HIRY_center_value[83] = -20; HIRY_center_value[90] = 2; HIRY_center_value[91] = 2; HIRY_center_value[92] = 1; HIRY_center_value[93] = -20; HIRY_center_value[100] = 1; HIRY_center_value[101] = 1; HIRY_center_value[102] = 1; HIRY_center_value[103] = -20;
        HIRY_center_value[84] = -25; HIRY_center_value[85] = HIRY_center_value[86] = HIRY_center_value[87] = HIRY_center_value[88] = -30; HIRY_center_value[94] = -25; HIRY_center_value[95] = HIRY_center_value[96] = HIRY_center_value[97] = HIRY_center_value[98] = -30;
        HIRY_center_value[104] = -25; HIRY_center_value[105] = HIRY_center_value[106] = HIRY_center_value[107] = HIRY_center_value[108] = -30;
        HIRY_center_value[114] = -25; HIRY_center_value[115] = HIRY_center_value[116] = HIRY_center_value[117] = HIRY_center_value[118] = -30;
        HIRY_center_value[110] = HIRY_center_value[111] = HIRY_center_value[112] = HIRY_center_value[113] = -20; HIRY_center_value[120] = -25; HIRY_center_value[121] = HIRY_center_value[122] = HIRY_center_value[123] = HIRY_center_value[124] = -25;
        HIRY_center_value[125] = HIRY_center_value[126] = HIRY_center_value[127] = HIRY_center_value[128] = -30; HIRY_center_value[130] = HIRY_center_value[131] = HIRY_center_value[132] = HIRY_center_value[133] = -30;
        HIRY_center_value[134] = HIRY_center_value[135] = HIRY_center_value[136] = HIRY_center_value[137] = HIRY_center_value[138] = -30;
        HIRY_center_value[140] = HIRY_center_value[141] = HIRY_center_value[142] = HIRY_center_value[143] = HIRY_center_value[144] = HIRY_center_value[145] = HIRY_center_value[146] = HIRY_center_value[147] = -30; HIRY_center_value[148] = -30;
        HIRY_center_value[150] = HIRY_center_value[151] = HIRY_center_value[152] = HIRY_center_value[153] = HIRY_center_value[154] = HIRY_center_value[155] = HIRY_center_value[156] = HIRY_center_value[157] = -30; HIRY_center_value[158] = -30;
        // Last centre row, dy = +8, all -30.
        HIRY_center_value[160] = HIRY_center_value[161] = HIRY_center_value[162] = HIRY_center_value[163] = HIRY_center_value[164] = HIRY_center_value[165] = HIRY_center_value[166] = HIRY_center_value[167] = -30; HIRY_center_value[168] = -30;




        // Five slots: four steps plus a 0 terminator in slot 4.
        HIRY_angle = new int[5];

        // Steps -1, 1, -10, 10 form two opposite pairs, so both sides of EvalHIRY share this list
        // unchanged.
        HIRY_angle[0] = -1; HIRY_angle[1] = 1; HIRY_angle[2] = -10; HIRY_angle[3] = 10;


        //ここで，相対位置を計算しときましょう．
        rel = new int[128 * 100];
        // Built last, after bann is set, because GetRelativePos reads coordinates through bann.
        // Rows run 0..127 so that EvalKE's p + 8 and p + 12 stay inside the array. Columns start
        // at 11, and columns 0..10 keep the default 0.
        for( int i = 0 ; i < 128 ; i++ )
            for( int j = 11 ; j <= 99 ; j++ ){
                // Only squares 11..99 get a real relative index. For example, GetRelativePos(55,
                // 55) = 0 + 0 + 80 = 80. Every other row is written as 0.
                if( i >= 11 && i <= 99 )
                    rel[i * 100 + j] = GetRelativePos( i , j );
                else rel[i * 100 + j] = 0;
            }
    }

    /**
     * Scores each lance of both sides. The lance walks its line from the next square and keeps the
     * best offense entry (relative to the enemy king) and defense entry (relative to its own king)
     * over the squares reached. That best value, never below -10, is added once to jin for the
     * lance's side. The walk relies on oup and oup2 having been set by Eval.
     */
    private void EvalKY(){
        int p,op,zz;
        // getkomanum gives how many lances side 0 has; getkomap returns the square of the i-th
        // one.
        zz = bann.getkomanum( 0,BannData.KY );
        for( int i = 0 ; i < zz ; i++){
            p = op = bann.getkomap( 0,BannData.KY,i );
            // Floor for this lance. Table entries at or below -10 can never lower the result.
            int value = -10;
            // Runs until the 0 terminator in KY_angle, so it currently takes one direction.
            for( int j = 0 ; KY_angle[j] != 0 ; j++ ){
                p = op + KY_angle[j];
                // Continues while bann.isbangai(p) returns true for the next square.
                while( bann.isbangai(p) ){
                    // Side 0 measures offense against oup2 and defense against oup. For example, a
                    // square one rank from the enemy king in the same file reads index 70 or 90
                    // and gives 10.
                    value = Math.max( value,KY_offense_value[rel[p * 100 + oup2]] );
                    value = Math.max( value,KY_defense_value[rel[p * 100 + oup]] );
                    // The first occupied square is scored, then the walk stops.
                    if(bann.getbann(p) != 0 )break;
                    p = p + KY_angle[j];
                }
            }
            // Only the maximum over all squares reached is added, however many squares scored.
            this.jin[0] += value;
        }
        zz = bann.getkomanum( 1,BannData.KY );
        for( int i = 0 ; i < zz ; i++){
            // Side 1's loop: same floor, opposite step direction, and the two king squares
            // swapped.
            p = op = bann.getkomap( 1,BannData.KY,i );
            int value = -10;
            for( int j = 0 ; KY_angle[j] != 0 ; j++ ){
                //後手は逆向きに進む
                p = op + KY_angle[j] * (-1);
                while( bann.isbangai(p) ){
                    // Offense is now measured against oup (side 0's king) and defense against
                    // oup2.
                    value = Math.max( value,KY_offense_value[rel[p * 100 + oup]] );
                    value = Math.max( value,KY_defense_value[rel[p * 100 + oup2]] );
                    if(bann.getbann(p) != 0 )break;
                    p = p - KY_angle[j];
                }
            }
            // Side 1's lance value goes to jin[1].
            this.jin[1] += value;
        }
    }

    /**
     * Scores each knight by its two target squares: p - 12 and p + 8 for side 0, p + 12 and p - 8
     * for side 1. At each target it takes the best offense and defense entry, with a -10 floor.
     * The targets are not checked against the board. A target row outside 11..99 of rel reads
     * index 0, which is -25 in both knight tables, so such a target never beats the floor.
     */
    private void EvalKE(){
        int p,zz;
        zz = bann.getkomanum( 0,BannData.KE );
        for( int i = 0 ; i < zz ; i++){
            p = bann.getkomap( 0,BannData.KE,i );
            int value = -10;
            // Side 0 measures offense against oup2 and defense against oup at both targets.
            value = Math.max( value,KE_offense_value[rel[( p - 12 ) * 100 + oup2]] );
            value = Math.max( value,KE_defense_value[rel[( p - 12 ) * 100 + oup]] );
            value = Math.max( value,KE_offense_value[rel[( p + 8 ) * 100 + oup2]] );
            value = Math.max( value,KE_defense_value[rel[( p + 8 ) * 100 + oup]] );
            // One value per knight, the best of the four lookups or -10.
            this.jin[0] += value;
        }
        zz = bann.getkomanum( 1,BannData.KE );
        for( int i = 0 ; i < zz ; i++){
            p = bann.getkomap( 1,BannData.KE,i );
            int value = -10;
            // Side 1 negates both offsets and swaps the king squares, mirroring side 0's lookups.
            value = Math.max( value,KE_offense_value[rel[( p + 12 ) * 100 + oup]] );
            value = Math.max( value,KE_defense_value[rel[( p + 12 ) * 100 + oup2]] );
            value = Math.max( value,KE_offense_value[rel[( p - 8 ) * 100 + oup]] );
            value = Math.max( value,KE_defense_value[rel[( p - 8 ) * 100 + oup2]] );
            this.jin[1] += value;
        }
    }

    /**
     * Each silver gets the best of three lookups, never below -30: offense against the enemy king,
     * defense against its own king, and centre against square 55. For example, a silver on 55 with
     * both kings at least five ranks away reads centre entry 80 = 5, while both king tables give
     * at most -10 there, so it adds 5 to jin.
     */
    private void EvalGI(){
        int p,zz;
        zz = bann.getkomanum( 0,BannData.GI );
        for( int i = 0 ; i < zz ; i++){
            p = bann.getkomap( 0,BannData.GI,i );
            int value = -30;
            // Side 0: offense against oup2, defense against oup.
            value = Math.max( value,GI_offense_value[rel[p * 100 + oup2]] );
            value = Math.max( value,GI_defense_value[rel[p * 100 + oup]] );
            // Column 55 of rel gives the position relative to square 55 rather than to a king.
            value = Math.max( value,GI_center_value[rel[p * 100 + 55]] );
            this.jin[0] += value;
        }
        zz = bann.getkomanum( 1,BannData.GI );
        for( int i = 0 ; i < zz ; i++){
            p = bann.getkomap( 1,BannData.GI,i );
            int value = -30;
            // Side 1 swaps the king squares and keeps the same centre reference.
            value = Math.max( value,GI_offense_value[rel[p * 100 + oup]] );
            value = Math.max( value,GI_defense_value[rel[p * 100 + oup2]] );
            value = Math.max( value,GI_center_value[rel[p * 100 + 55]] );
            this.jin[1] += value;
        }
    }

    /**
     * Returns side 0's total minus side 1's. A side's total is its board material plus hand
     * material plus jin, minus katasa. GetAtariPoint's value is then added. The steps depend on
     * order: oup and oup2 are cached, and jin and katasa zeroed, before any helper adds to them.
     * The atari value is negated only when teban is -1.
     */
    public int Eval( int teban ){
        int eval1 = 0,eval2 = 0,torivalue;

        // Cached first because every Eval* helper reads oup and oup2 through rel.
        oup = bann.getkomap( 0,BannData.OU,0 );
        oup2 = bann.getkomap( 1,BannData.OU,0 );
        // Required because jin and katasa are fields that the helpers update with +=. Without the
        // reset, values from the previous call would carry over.
        jin[0] = jin[1] = 0;
        katasa[0] = katasa[1] = 0;
        // Board material for codes 1..14 of both sides, each count times toku[code].
        for( int i = 1 ; i <= 14 ; i++ ){
            eval1 += bann.getkomanum( 0,i ) * toku[i];
            eval2 += bann.getkomanum( 1,i ) * toku[i];
        }
        // Pawns in hand are capped at 5: with 7 in hand, side 0 gets min(5,7)*5 = 25.
        eval1 += Math.min( 5,bann.getmotidata( 0,BannData.FU ) ) * mhyou[0];
        eval2 += Math.min( 5,bann.getmotidata( 1,BannData.FU ) ) * mhyou[0];
        // Starts at slot 1 because slot 0 (FU) was handled above with its cap.
        for( int i = 1 ; i < 7 ; i++ ){
            eval1 += bann.getmotidata( 0,data[i] ) * mhyou[i];
            eval2 += bann.getmotidata( 1,data[i] ) * mhyou[i];
        }
        // Each helper adds one value per piece into jin[0] or jin[1]. None reads jin, so their
        // order among themselves does not change the sum.
        EvalKY();
        EvalKE();
        EvalGI();
        EvalKI();
        EvalNARI();
        EvalKAUM();
        EvalHIRY();
        // Passes 1 with side 0's king square and -1 with side 1's. These are the same squares
        // cached in oup and oup2.
        EvalKatasa( 1,bann.getkomap( 0,BannData.OU,0 ) );
        EvalKatasa( -1,bann.getkomap( 1,BannData.OU,0 ) );
        // GetAtariPoint receives the opposite of teban and the exchange table. Its result is
        // flipped in sign when teban is -1 and then added unweighted.
        torivalue = this.GetAtariPoint( -teban , exchange );
        if( teban == -1 )torivalue *= -1;
        // Worked example: eval1 1000, jin[0] 40, katasa[0] 30 gives 1010. eval2 990, jin[1] 20,
        // katasa[1] 0 also gives 1010. With torivalue 0 the result is 0.
        return eval1 + jin[0] - katasa[0] - ( eval2 + jin[1] - katasa[1] ) + torivalue;
    }

    /**
     * Like EvalGI but without the centre term. Each gold gets the best of offense and defense,
     * never below -30, added to jin for its side.
     */
    private void EvalKI(){
        int p,zz;
        zz = bann.getkomanum( 0,BannData.KI );
        for( int i = 0 ; i < zz ; i++){
            p = bann.getkomap( 0,BannData.KI,i );
            int value = -30;
            // Side 0: offense against oup2, defense against oup.
            value = Math.max( value,KI_offense_value[rel[p * 100 + oup2]] );
            value = Math.max( value,KI_defense_value[rel[p * 100 + oup]] );
            this.jin[0] += value;
        }
        zz = bann.getkomanum( 1,BannData.KI );
        for( int i = 0 ; i < zz ; i++){
            p = bann.getkomap( 1,BannData.KI,i );
            int value = -30;
            // Side 1 swaps the two king squares.
            value = Math.max( value,KI_offense_value[rel[p * 100 + oup]] );
            value = Math.max( value,KI_defense_value[rel[p * 100 + oup2]] );
            this.jin[1] += value;
        }
    }

    /**
     * Handles piece codes 7 through 10 with one shared set of offense, defense and centre tables.
     * Each piece gets the best of the three, never below -30, added to jin for its side.
     */
    private void EvalNARI(){
        int p,zz;
        // Both sides are processed inside each code's iteration, so codes 7..10 share one pass.
        for( int n = 7 ; n <= 10 ; n++ ){
            zz = bann.getkomanum( 0,n );
            for( int i = 0 ; i < zz ; i++){
                p = bann.getkomap( 0,n,i );
                int value = -30;
                // Side 0: offense against oup2, defense against oup, centre against 55.
                value = Math.max( value,NARI_offense_value[rel[p * 100 + oup2]] );
                value = Math.max( value,NARI_defense_value[rel[p * 100 + oup]] );
                value = Math.max( value,NARI_center_value[rel[p * 100 + 55]] );
                this.jin[0] += value;
            }
            zz = bann.getkomanum( 1,n );
            for( int i = 0 ; i < zz ; i++){
                p = bann.getkomap( 1,n,i );
                int value = -30;
                // Side 1 swaps the king squares; the centre reference stays 55.
                value = Math.max( value,NARI_offense_value[rel[p * 100 + oup]] );
                value = Math.max( value,NARI_defense_value[rel[p * 100 + oup2]] );
                value = Math.max( value,NARI_center_value[rel[p * 100 + 55]] );
                this.jin[1] += value;
            }
        }
    }
    /**
     * Computes a danger score for the king on oupos and stores it, never below 0, in
     * katasa[POS(teban)]. It checks the 19 squares given by KT_root (mirrored by teban).
     * Enemy-controlled neighbours add part of their KT_point weight, and uncontrolled empty
     * neighbours become escape bits in moveflag. Farther squares within two files and ranks add
     * their full weight when controlled. Own GI, KI and UM pieces near the king subtract points,
     * and fixed bonuses are added when escape squares are shut.
     */
    private void EvalKatasa( int teban,int oupos ){
        // pos1 indexes katasa and supplies the defending side's control counts. pos2 is the side
        // whose control and hand pieces raise the score.
        int pos1 = BannData.POS( teban );
        int pos2 = BannData.RPOS( teban );
        int score = 0;
        int moveflag = 0;
        int kikiflag = 0;
        int z = 0;
        int tgpos;
        int motikana = 0;
        // Reset on every call because the counters are fields shared across both EvalKatasa calls
        // in Eval.
        KT_kana[0] = KT_kana[1] = 0;
        // Set when side pos2 holds a GI or KI in hand. With it set, an empty neighbour with equal
        // control from both sides counts its full weight.
        if( bann.getmotidata( pos2,BannData.GI ) != 0 || bann.getmotidata( pos2,BannData.KI ) != 0 )motikana = 1;
        for( z = 0 ; z < 19 ; z++ ){
            // The offset times teban mirrors the pattern for the other side's king.
            tgpos = oupos + KT_root[z] * teban;
            // Skips squares numbered below 11, or for which isbangai returns false, before getbann
            // and getallkikinum read them.
            if( tgpos < 11 || bann.isbangai( tgpos ) == false )continue;
            if( z < 8 ){//玉の周囲8マス
                // getbann times teban must equal the positive code, so only pieces whose sign
                // matches teban count as guards.
                if( bann.getbann( tgpos ) * teban == BannData.GI || bann.getbann( tgpos ) * teban == BannData.KI || bann.getbann( tgpos ) * teban == BannData.UM )KT_kana[0]++;
                if( bann.getallkikinum( pos2,tgpos ) != 0 ){
                    // Records which neighbours side pos2 controls. The tests below use these bits
                    // against the front and back masks.
                    kikiflag |= KT_movable[z];
                    // Example for slot 1 (weight 11): control alone adds 11/2 = 5. If pos2 has
                    // more control than pos1, it adds a further 11>>2 = 2. If control is equal,
                    // the square is empty and motikana is 1, it adds 11 more instead.
                    score += KT_point[z] / 2;
                    if( bann.getallkikinum( pos2,tgpos ) > bann.getallkikinum( pos1,tgpos ) )score += KT_point[z] >> 2;
                    if( bann.getallkikinum( pos2,tgpos ) == bann.getallkikinum( pos1,tgpos ) && bann.getbann( tgpos ) == 0  && motikana == 1 )score += KT_point[z];
                }else{
                    // A neighbour counts as an escape square only if side pos2 does not control it
                    // and it is empty.
                    if( bann.getbann( tgpos ) == 0 ) moveflag |= KT_movable[z];
                }
            }else{//その他の位置（玉から2マス以内のみ）
                // Keeps only squares within two files and two ranks of the king by getbannx and
                // getbanny, so an offset whose square number lands farther away is dropped.
                if( Math.abs( bann.getbannx( tgpos ) - bann.getbannx( oupos ) ) <= 2 && Math.abs( bann.getbanny( tgpos ) - bann.getbanny( oupos ) ) <= 2 ){
                    if( bann.getbann( tgpos ) * teban == BannData.GI || bann.getbann( tgpos ) * teban == BannData.KI || bann.getbann( tgpos ) * teban == BannData.UM )KT_kana[1]++;
                    // Outer squares add their full weight on any control by pos2, with no
                    // comparison against pos1's control.
                    if( bann.getallkikinum( pos2,tgpos ) != 0 )score += KT_point[z];
                }
            }
        }

        // Guards reduce the score: 12 per adjacent guard and 2 per outer guard. For example, two
        // adjacent golds subtract 24.
        score -= KT_kana[0] * 12 + KT_kana[1] * 2;//周りの守り駒の分を減点
        // Applies only if at least one neighbour is controlled by pos2 and none of the six front
        // and back neighbours is an escape. The mask 189 leaves out the two side bits.
        if( kikiflag != 0 && ( moveflag & 189 ) == 0 ){
            score += 30; //玉の逃げ道がほとんど無い
            if( moveflag == 0 )score += 20; //全ての逃げ道なし
        }
        //後方3マスか前方3マスのどちらにも逃げられない
        if( ( moveflag & ( 32 + 8 + 1 ) ) == 0 || ( moveflag & ( 128 + 16 + 4 ) ) == 0 )score += 10;

        //前後両方に相手の利きがある
        if( ( kikiflag & ( 32 + 8 + 1 ) ) != 0 && ( kikiflag & ( 128 + 16 + 4 ) ) != 0 )score += 10;

        // Negative totals, for example a well-guarded king with no enemy control nearby, are
        // stored as 0.
        this.katasa[pos1] = Math.max( score,0 );
    }
    /**
     * Scores bishops and horses together. The loop runs n0 + n1 times, taking slot i from KA while
     * i < n0 and slot i - n0 from UM after that. Each piece walks its four diagonals and keeps the
     * best offense entry against the enemy king over the squares reached, including the first
     * occupied one, with a -10 floor. There is no defense or centre term.
     */
    private void EvalKAUM(){
        int p,op,n0,n1;
        n0 = bann.getkomanum( 0,BannData.KA );
        n1 = bann.getkomanum( 0,BannData.UM );
        for( int i = 0 ; i < n0 + n1 ; i++){
            // Example: with one KA and one UM, i = 0 reads KA slot 0 and i = 1 reads UM slot 0.
            if( i < n0 )p = op = bann.getkomap( 0,BannData.KA,i );
            else p = op = bann.getkomap( 0,BannData.UM,i - n0 );
            int value = -10;
            for( int j = 0 ; KAUM_angle[j] != 0 ; j++ ){
                p = op + KAUM_angle[j];
                while( bann.isbangai(p) ){
                    // Side 0 measures offense against oup2.
                    value = Math.max( value,KAUM_offense_value[rel[p * 100 + oup2]] );
                    // Same order as EvalKY: the first occupied square is scored, then the walk
                    // stops.
                    if(bann.getbann(p) != 0 )break;
                    p = p + KAUM_angle[j];
                }
            }
            this.jin[0] += value;
        }
        n0 = bann.getkomanum( 1,BannData.KA );
        n1 = bann.getkomanum( 1,BannData.UM );
        for( int i = 0 ; i < n0 + n1 ; i++){
            if( i < n0 )p = op = bann.getkomap( 1,BannData.KA,i );
            else p = op = bann.getkomap( 1,BannData.UM,i - n0 );
            int value = -10;
            for( int j = 0 ; KAUM_angle[j] != 0 ; j++ ){
                p = op + KAUM_angle[j];
                while( bann.isbangai(p) ){
                    // Side 1 uses the same steps, since KAUM_angle holds opposite pairs, and
                    // measures offense against oup.
                    value = Math.max( value,KAUM_offense_value[rel[p * 100 + oup]] );
                    if(bann.getbann(p) != 0 )break;
                    p = p + KAUM_angle[j];
                }
            }
            // One value per bishop or horse, added to side 1's jin.
            this.jin[1] += value;
        }
    }

    /**
     * Scores rooks and dragons like EvalKAUM but along the four orthogonal steps. At each square
     * reached it keeps the best offense entry against the enemy king and centre entry against
     * square 55, with a -10 floor. HI pieces come first, then RY.
     */
    private void EvalHIRY(){
        int p,op,n0,n1;
        n0 = bann.getkomanum( 0,BannData.HI );
        n1 = bann.getkomanum( 0,BannData.RY );
        for( int i = 0 ; i < n0 + n1 ; i++){
            int value = -10;
            if( i < n0 )p = op = bann.getkomap( 0,BannData.HI,i );
            else p = op = bann.getkomap( 0,BannData.RY,i - n0 );
            for( int j = 0 ; HIRY_angle[j] != 0 ; j++ ){
                p = op + HIRY_angle[j];
                while( bann.isbangai(p) ){
                    // Side 0 measures offense against oup2; the centre reference is 55 for both
                    // sides.
                    value = Math.max( value,HIRY_offense_value[rel[p * 100 + oup2]] );
                    value = Math.max( value,HIRY_center_value[rel[p * 100 + 55]] );
                    // The first occupied square, of either side, is scored before the walk stops.
                    if(bann.getbann(p) != 0 )break;
                    p = p + HIRY_angle[j];
                }
            }
            this.jin[0] += value;
        }
        n0 = bann.getkomanum( 1,BannData.HI );
        n1 = bann.getkomanum( 1,BannData.RY );
        for( int i = 0 ; i < n0 + n1 ; i++){
            int value = -10;
            if( i < n0 )p = op = bann.getkomap( 1,BannData.HI,i );
            else p = op = bann.getkomap( 1,BannData.RY,i - n0 );
            for( int j = 0 ; HIRY_angle[j] != 0 ; j++ ){
                p = op + HIRY_angle[j];
                while( bann.isbangai(p) ){
                    // Side 1 measures offense against oup and keeps the same steps, since
                    // HIRY_angle holds opposite pairs.
                    value = Math.max( value,HIRY_offense_value[rel[p * 100 + oup]] );
                    value = Math.max( value,HIRY_center_value[rel[p * 100 + 55]] );
                    if(bann.getbann(p) != 0 )break;
                    p = p + HIRY_angle[j];
                }
            }
            this.jin[1] += value;
        }
    }

    /**
     * Returns 10 * (rank difference) + |file difference| + 80, using bann's getbanny and getbannx.
     * The rank difference keeps its sign in the tens digit, while the file difference keeps only
     * its size, so squares left and right of the reference share an entry. Example: a piece at x
     * 3, y 4 with reference x 5, y 2 gives 10*2 + 2 + 80 = 102. With differences up to 8 the
     * result runs from 0 to 168, matching the 169-entry tables.
     */
    private int GetRelativePos( int komapos,int oupos ){
        return 10 * ( bann.getbanny( komapos ) - bann.getbanny( oupos ) ) +
                Math.abs( bann.getbannx( komapos ) - bann.getbannx( oupos ) ) + 80;
    }
}
