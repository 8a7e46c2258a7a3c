/**
 * Field-only record describing one listed problem, with no methods or constructor.
 */
class TumeProblemList {
	String date;
	String key;
	int level;
	int rate;
	int lose;
	int win;
}
