package brivevel;

/**
 * 單位資料 POJO class 己方的也是敵方的定義
 */
public class UnitType {

	public UnitType() {
	}
	// 編號
	byte category;
	byte variant;

	// 寬, 高
	short width;
	/**
	 * Monster uses height as the horizontal size and width as the vertical one.
	 */
	short height;

	short hitPoints;
	short damage;
	byte speed;
	byte frameCount;
	/** 撞擊時呈現piece num */
	byte delay;
	byte phase;
	short offsetX;
	short offsetY;
	// 分數
	short rotation;
}
