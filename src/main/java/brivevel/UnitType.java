package brivevel;

/**
 * 單位資料 POJO class 己方的也是敵方的定義
 */
public class UnitType {

	public UnitType() {
	}
	// 編號
	byte category;
	byte spriteCode;

	// 寬, 高
	short width;
	/**
	 * Monster uses height as the horizontal size and width as the vertical one.
	 */
	short height;

	short cycleLength;
	short startTick;
	byte hitEffect;
	byte dropKind;
	/** 撞擊時呈現piece num */
	byte deathFrame;
	byte deathEffect;
	short health;
	short route;
	// 分數
	short score;
}
