/*
 * Keeps an air conditioner's remote-control state as bit fields in six 40-value records and turns
 * that state into an infrared timing string. Records 0 to 4 are indexed by the mode number, and
 * byte 0 of record 0 also holds the power flag and the current mode; record 5 receives a copy of
 * the auto record when eco is switched on. Setters check power and mode, then rewrite fields
 * through getCopyBits, and many of them call one another, so the order of those calls matters.
 * getRateFcodeStr reads the current mode's record, cuts it into up to four 9-value frames with a
 * checksum nibble, and encodes every bit as mark and space counts in carrier cycles.
 */
package com.garbelor.greenservice.utils.irremote;

import android.util.Log;

public class GreeIrFcode {
	/* FCode的16进制数组,第4,14,24,34位必须是0xFA */
	private int[][] fCode;
	
	/**
	 * Output buffer for the timing string. getRateFcode recreates it and the private encoders
	 * append to it, so string-building calls on one instance must not overlap.
	 */
	private StringBuffer fCodeStr;

	private int[] passCode = {0x00, 0x00, 0x00, 0xF0, 0x0B, 0x00, 0x40, 0x00, 0x00};
	/**
	 * Carrier frequency in hertz. It is written first in the output, and getRateCodeTranTime uses
	 * it to get 26 microseconds per cycle (1000000 / 37878 with integer division).
	 */
	private int carrierFrequency = 37878;
	
	public GreeIrFcode() {
		super();
		// Six records: indexes 0 to 4 follow the mode numbers (0 fan, 1 auto, 2 dry, 3 cool, 4
		// heat), and index 5 is the auto copy saved by setEco. initFcode must fill them before any
		// accessor runs.
		fCode = new int[6][];
		carrierFrequency = 37878;
		initFcode();
	}

	private void initFcode(){
		// Each record is four 10-value blocks. Position 3 of each block carries 0x50, 0x60, 0x70
		// or 0x80 in its high nibble, and position 4 is 0xFA. Byte 0 of every record holds that
		// record's own mode number; records 1 to 4 also have power bit 3 set, so 0x0B means mode 3
		// with power on.
		fCode[0] = new int[]{
				   0x00,0x09,0x20,0x50,0xFA,0x00,0x40,0x00,0x00,0xFF,
				   0x00,0x00,0x00,0x60,0xFA,0x00,0x00,0x00,0x00,0xFF,
				   0x00,0x00,0x00,0x70,0xFA,0x00,0x00,0x00,0x00,0xFF,
				   0x00,0x00,0x00,0x80,0xFA,0x00,0x00,0x00,0x00,0xFF
				 };		
		fCode[1] = new int[]{
					0x09,0x09,0x20,0x50,0xFA,0x00,0x40,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x60,0xFA,0x00,0x00,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x70,0xFA,0x00,0xA9,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x80,0xFA,0xBB,0xBB,0xAB,0x00,0xFF
				};
		fCode[2] = new int[]{
					0x1A,0x09,0x20,0x50,0xFA,0x00,0x40,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x60,0xFA,0x00,0x00,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x70,0xFA,0x00,0x00,0x10,0x00,0xFF,
					0x00,0x00,0x00,0x80,0xFA,0x00,0x00,0x00,0x00,0xFF
				};
		fCode[3] = new int[]{
					0x0B,0x09,0x20,0x50,0xFA,0x00,0x40,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x60,0xFA,0x00,0x00,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x70,0xFA,0x00,0x00,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x80,0xFA,0x00,0x00,0x00,0x00,0xFF
				};
		fCode[4] = new int[]{
					0x0C,0x0C,0x20,0x50,0xFA,0x00,0x40,0x00,0x08,0xFF,
					0x00,0x00,0x00,0x60,0xFA,0x00,0x00,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x70,0xFA,0x00,0x89,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x80,0xFA,0x77,0x77,0x77,0x00,0xFF
				};
		// 节能开启时保存的自动模式参数
		fCode[5] = new int[]{
					0x09,0x09,0x20,0x50,0xFA,0x00,0x40,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x60,0xFA,0x00,0x00,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x70,0xFA,0x00,0xA9,0x00,0x00,0xFF,
					0x00,0x00,0x00,0x80,0xFA,0xBB,0xBB,0xAB,0x00,0xFF
				};
	};
	
	/**
	 * 获取FCode的Bytes数组
	 * @param type
	 * @return
	 */
	public byte[] getFcodeBytes(int type) {
		// The cast keeps the low 8 bits, so 0xFA becomes the byte -6. type must be 0 to 5.
		byte[] bytes = new byte[40];
		for (int i = 0; i < 40; i++) {
			bytes[i] = (byte) fCode[type][i];
		}
		return bytes;
	}
    
	/**
	 * 设置FCode的Bytes数组
	 * @param type
	 * @param bytes
	 */
    public void setFcodeBytes(int type, byte[] bytes) {
		// 判断bytes是否合法,第4位必须是250
		if (bytes.length < 40 || bytes[4] != (byte) 0xFA
				// 第14位必须是250
				|| bytes[14] != (byte) 0xFA
				// 判断第24位是否是250
				|| bytes[24] != (byte) 0xFA
				// 判断第34位是否是250
				|| bytes[34] != (byte) 0xFA) {

			// Bad input is ignored without notice. A short array fails the length test before any
			// index is read, because || stops at the first true condition.
			return;
		}
    	for (int i = 0; i < 40; i++) {
			// Bytes are widened with sign extension, so 0xFA is stored as -6. Every reader masks
			// after shifting, so the decoded fields come out unchanged.
			fCode[type][i] = bytes[i];
		}
	}
    
    /**
	 * 获取开关电源状态
	 * @return 
	 * 返回 1 开机状态<br>
	 * 返回 0 关机状态<br>
	 */
    public int getPower() {
    	// This single bit, bit 3 of record 0 byte 0, is the power flag that the other accessors
    	// check.
    	return getBits(fCode[0][0], 3, 1);
    }
    
    /**
     * 关闭或打开电源
     * @param power 开机为1，关机为0
     */
    public void setPower(int power) {
    	// Values above 1 are ignored.
    	if (power <= 1) {
			// Mute, health, refresh, sleep and timers are cleared before the power bit changes,
			// because setMute, setHealth and setSleep return early once getPower() is 0.
			if (getPower() == 1 && power == 0) {
				setMute(0);
				setHealth(0);
				setRefresh(0);
				setSleep(0);
				setTimers(0);
			}
			// Switching on clears the timer. setTimersMin still sees power off at this point, so
			// it clears the power-on timer field in bytes 15 and 16.
			if (getPower() == 0 && power == 1) {
				setTimers(0);
			}
			// The power bit is copied into records 0 to 4, because a frame is built from the
			// record of the current mode. Record 5 is left as it is.
			for(int i=0; i<5; i++) {
				fCode[i][0] = getCopyBits(power, 0, fCode[i][0], 3, 1);
			}
		}
    }
    
    /**
	 * 获取运行模式<br>
	 * 0送风，1自动，2除湿，3制冷，4制热
	 * @return 
	 * 返回 {@code -1} 为关机状态
	 * 
	 */
    public int getMode() {
    	// The mode is stored in bits 0 to 2 of record 0 byte 0, and that number is also the record
    	// index used by the other accessors.
    	int mode = (getPower()==0)? -1 : getBits(fCode[0][0], 0, 3);
    	return mode;
    }
    
    /**
	 * 获取运行模式<br>
	 * 0送风，1自动，2除湿，3制冷，4制热
	 * @return 
	 * int 当前mode
	 */
    public int forceGetMode() {
    	// Reads the same field without the power check, so it still works as a record index while
    	// the unit is off.
    	int mode = getBits(fCode[0][0], 0, 3);
    	return mode;
    }

    /**
     * 设置运行模式
     * @param mode<br>
     * 0送风，1自动，2除湿，3制冷，4制热
     */
    public void setMode(int mode) {
    	// Ignored while off or when the mode is outside 0 to 4.
    	if ((mode >= 0) && (mode <= 4) && (getPower()!=0) ) {
			// Super wind, mute, sleep and eco are cleared on the old mode's record, because
			// fCode[0][0] is only rewritten afterwards.
			if( getMode() != mode ){
				setSuperWind(0);
				setMute(0);
				setSleep(0);
				setEco(0);
			}
			// Only record 0 receives the new mode bits. The other records keep their own mode
			// number, and the frame built from fCode[mode] sends that number.
			fCode[0][0] = getCopyBits(mode, 0, fCode[0][0], 0, 3);
		}
    }

	/**
	 * 获取设定温度
	 * @return 返回 {@code -1} 为送风或节能开状态
	 */
	public int getSetTemp() {
		// Low nibble of byte 1 is the temperature minus 16, read from the current mode's record
		// even while off. For example, record 1's 0x09 gives 25. Fan mode and eco on return -1.
		int setTemp = ((getMode() == 0) || (getEco() == 1)) ? -1: getBits(fCode[forceGetMode()][1], 0, 4) + 16;
		return setTemp;
	}
	
	/**
	 * 指定模式获取设定温度
	 * @param mode
	 * @return 返回 {@code -1} 为模式无效
	 */
	public int forceGetSetTemp(int mode) {
		// No power or eco check. For example, record 4's byte 1 of 0x0C gives 28.
		return ((mode < 0) || (mode > 4)) ? -1: getBits(fCode[mode][1], 0, 4) + 16;
	}

    /**
     * 设置设定温度
     * @param setTemp 设定温度
     */	
	public void setSetTemp(int setTemp) {
		// Only 16 to 30 fit the stored offset range of 0 to 14.
		if ((setTemp < 16) || (setTemp > 30)) {
			return;
		}
		if ((getPower() != 0) && (forceGetMode() != 0) && (getEco() <= 0)) {
			// 24 is stored as 8 in the low nibble. The high nibble, which holds the timer flags,
			// is left as it was.
			fCode[getMode()][1] = getCopyBits(setTemp - 16, 0, fCode[getMode()][1], 0, 4);
		}
	}
	
	/**
	 * Writes another mode's temperature, but the power, current-mode and eco checks apply to the
	 * present state. Returns true only when one of records 1 to 4 was written, so mode 0 is always
	 * refused.
	 */
	public boolean forceSetSetTemp(int setTemp, int mode) {
		boolean isOk = false;
		if ((setTemp < 16) || (setTemp > 30)) {
			// 判断设定温度是否合理
		} else if ((getPower() != 0) && (forceGetMode() != 0) && (getEco() <= 0)){
			if (mode < 1 || mode > 4) {
			} else {
				isOk = true;
				fCode[mode][1] = getCopyBits(setTemp - 16, 0, fCode[mode][1], 0, 4);
			}
		}
		return isOk;
	}

	
	
    public int getFanSpeed() {
    	// 返回值为1-5 1-3代表风速低中高  4自动 5强风  0代表省电
    	return  (getPower()==0) ? -1: getBits(fCode[getMode()][27], 4, 4);
    }
    
    /**
     * 设置风速
     * @param spead 风速 1-5 1-3代表风速低中高  4自动 5强风  0代表省电
     */
    public int setFanSpeed(int spead) {
    	// Returns 0 when the speed is written and -1 when it is rejected.
    	int isOk = 0;
    	//除湿状态时设置风速无效
    	if ((spead > 5) || (getPower() == 0) || (getEco() > 0) || (getMode()==2)) {
    		isOk = -1;
		}else {
			// Mute and super wind are cleared whenever a speed is accepted.
			setMute(0);
			setSuperWind(0);
			fCode[getMode()][27] = getCopyBits(spead, 0, fCode[getMode()][27], 4, 4);
			// The exact speed goes into byte 27, and a copy goes into the 2-bit field at bits 4
			// and 5 of byte 0. That field holds only 0 to 3, so speeds 4 and 5 are written there
			// as 3.
			if(spead < 4)
				fCode[getMode()][0] = getCopyBits(spead, 0, fCode[getMode()][0], 4, 2);
			else
				fCode[getMode()][0] = getCopyBits(3, 0, fCode[getMode()][0], 4, 2);
		}
    	return isOk;
    }
    
    /**
     * 获取摆风上下
     * @return 返回 -1 为关机状态</br>
     */
    public int getUdSwing() {
    	// Up/down swing is the low nibble of byte 5 and left/right swing is the high nibble of the
    	// same byte. Both are stored per mode, so each mode keeps its own swing.
    	return ((getPower()==0) ? -1 : getBits(fCode[getMode()][5], 0, 4));
    }
    
    /**
     * 获取摆风左右
     * @return 返回 -1 为关机状态</br>
     */
    public int getLrSwing() {
    	return ((getPower()==0) ? -1 : getBits(fCode[getMode()][5], 4, 4));
    }
    
    /**
     * 设置上下风摆
     * @param swing
     */
    public void setUdSwing(int swing) {
    	// Values above 6, or a call while off, are ignored.
    	if ((swing > 6) || (getPower()==0)) {
			return;
		}
    	fCode[getMode()][5] = getCopyBits(swing, 0, fCode[getMode()][5], 0, 4);
    }
    
    /**
     * 设置左右风摆
     * @param swing
     */
    public void setLrSwing(int swing) {
    	if ((swing > 6) || (getPower() == 0)) {
			return;
		}
    	fCode[getMode()][5] = getCopyBits(swing, 0, fCode[getMode()][5], 4, 4);
    }
    
    /**
     * 获取强劲
     * @return
     * 返回 {@code -1} 为关机或当前状态下不可用<br>
     * 返回 {@code 1} 为强劲开<br>
     * 返回 {@code 0} 为强劲关<br>
     */
    public int getSuperWind() {
    	int mode = getMode();
    	// Reported only in auto and heat modes, and hidden while eco or sleep is active. The flag
    	// is bit 4 of byte 2.
    	return ((getPower() == 0) || (mode == 0) || (mode == 2) || (mode == 3) || (getEco() > 0) || (getSleep() > 0))? -1 : getBits(fCode[getMode()][2], 4, 1);
    	
    }

    /**
     * 设置强劲<br>
     * 除湿，送风，制冷和正在使用节能时无效;<br>
     * 节能和睡眠开启时，必须将节能和睡眠先关闭;
     * @param superWind
     */
    public void setSuperWind(int superWind) {
    	int mode = getMode();
    	// 判断高低
    	if (superWind > 1 || (getPower()==0)|| (mode == 0) || (mode == 2) || (mode == 3) || (getEco() > 0) || (getSleep() > 0)) {
			// Same conditions as getSuperWind, plus values above 1.
			return;
		}
    	// 设置RunStatus
    	if (superWind == 1) {
    		// Turning super wind on forces mute to 0. setMute(0) does not call setSuperWind back,
    		// so the two setters do not recurse.
    		fCode[getMode()][2] = getCopyBits(1, 0, fCode[getMode()][2], 4, 1);
    		// 强力开启时，把静音状态强制为关
    		setMute(0);
		} else {
			fCode[getMode()][2] = getCopyBits( 0, 0, fCode[getMode()][2], 4, 1);
		}
    	
    }
    
    /**
     * 获取静音
     * @return 
     * -1 为关机或者在节能时</br>
     * 1 静音有效</br>
     * 0 静音无效</br>
     */
    public int getMute() {
    	// Mute is the 2-bit field in bits 6 and 7 of byte 25. setSleep writes the value 2 here.
    	return ((getPower() == 0) || (getEco() > 0)) ? -1 : getBits(fCode[getMode()][25], 6, 2);
    }

    /**
     * 设置静音
     * @param mute
     */
    public void setMute(int mute) {
    	if (mute > 2 || (getPower() == 0) || (getEco() > 0)) {
			return;
		}
    	
    	// A nonzero mute clears super wind through setSuperWind(0), which never calls setMute.
    	fCode[getMode()][25] = getCopyBits(mute, 0, fCode[getMode()][25], 6, 2);
    	//静音开时，把强力关掉
    	if (mute > 0) {
			setSuperWind(0);
		}
    	
    }
    
    /**
     * 获取健康模式状态
     * @return -1 为关机状态<br>
     * 1 健康模式有效<br>
     * 0 健康模式无效<br>
     */
    public int getHealth() {
    	// Bit 6 of byte 2 in the current mode's record.
    	return (getPower() == 0) ? -1 : getBits(fCode[getMode()][2], 6, 1);
    }

    /**
     * 设置健康模式
     * @param health
     */
    public void setHealth(int health) {
    	// 判断高低
    	if (health > 1 || (getPower()==0)) {
			return;
		}
    	// Written into all five mode records, so every mode's frame carries the same flag.
    	for(int i=0; i<5; i++) {
    		fCode[i][2] = getCopyBits(health, 0, fCode[i][2], 6, 1);
    	}
    }
    
    /**
     * 获取换气状态
     * @return 
     * 1 打开换气<br>
     * 0 关闭换气<br>
     * 2 C0时间
     */
    public int getRefresh() {
    	// Read from record 0 with no power check, so the value is still reported while off.
    	return getBits(fCode[0][3], 0, 2);
    }

    /**
     * 设置换气模式
     * @param refresh
     */
    public void setRefresh(int refresh) {
    	// 判断高低
    	if (refresh > 2) {
			return;
		}
    	// Changes only bits 0 and 1 of byte 3. The block marker in the high nibble stays.
    	for(int i=0; i<5; i++) {
    		fCode[i][3] = getCopyBits(refresh, 0, fCode[i][3], 0, 2);
    	}
    }

    /**
     * Bits 0 and 1 of record 0 byte 6, or -1 while off. The initial 0x40 reads as 0.
     */
    public int getTempDisplay() {
    	return (getPower()==0) ? -1 : getBits(fCode[0][6], 0, 2);
    }
    
    public void setTempDisplay(int tempDisplay) {
    	// 判断高低
    	if (tempDisplay > 3) {
			return;
		}
    	// Accepts 0 to 3 and writes all five mode records, whether the unit is on or off.
    	for(int i=0; i<5; i++) {
    		fCode[i][6] = getCopyBits(tempDisplay, 0, fCode[i][6], 0, 2);
    	}
    }

    /**
     * 获取Lamp状态
     * @return 1为打开,0为关闭
     */
    public int getLamp() {
    	// Bit 5 of record 0 byte 2. The initial 0x20 reads as 1.
    	return getBits(fCode[0][2], 5, 1);
    }
    
    /**
     * @param lamp 1为打开,0为关闭
     */
    public void setLamp(int lamp) {
    	if (lamp > 1) {
			return;
		}
    	// Written into all five mode records so that every mode's frame matches.
    	for(int i=0; i<5; i++) {
    		fCode[i][2] = getCopyBits(lamp, 0, fCode[i][2], 5, 1);
    	}
    }
    
    /**
	 * @return
	 * Sleep = -1 为关机<br>
	 * Sleep = 0 关闭<br>
	 */
    public int getSleep() {
    	// 返回值为0-4，0为关闭
    	int mode = getMode();
    	// If bit 3 of byte 25 is set, the result is 4. Otherwise bit 0 of byte 25 counts 2 and bit
    	// 7 of byte 0 counts 1, giving 0 to 3; both bits set reads as 3. Fan, dry and cool modes
    	// return -1.
    	return ((getPower() == 0) || (mode == 0) || (mode == 2) || (mode == 3)) ? -1 : ((getBits(fCode[getMode()][25], 3, 1) > 0) ?
    			0x04 : (getBits(fCode[getMode()][25], 0, 1) * 2 + getBits(fCode[getMode()][0], 7, 1)));
    }
    
    /**
     * 设置睡眠模式 
     * @param sleep 0关，1代表睡眠1.2带表sp睡眠2，3，4代表sp睡眠3
     */
    public void setSleep(int sleep) {
    	int mode = getMode();
    	// Ignored above 4, while off, or in fan, dry or cool mode.
    	if (sleep > 4 || (getPower() == 0) || (mode == 0) || (mode == 2) || (mode == 3)) {
			return;
		}
    	// 睡眠时设置静音，睡眠关闭的时候解除静音
    	if (getSleep() == 0 && sleep>0) {
    		// Eco must be cleared before setMute(2), because setMute does nothing while eco is on.
    		if (getEco() > 0)
    			setEco(0);
			// Going from 0 into sleep sets mute to 2, which also clears super wind.
			setMute(2);
		}
    	if (getSleep() > 0 && sleep==0) {
    		setMute(0);
		}
    	
    	// 设置sleep状态
    	if (sleep == 4) {
            // Value 4 sets bit 3 of byte 25. getSleep tests that bit first, so the other two bits
            // set here do not change the result.
            fCode[getMode()][25] = getCopyBits(1, 0, fCode[getMode()][25], 3, 1);
            fCode[getMode()][0] = getCopyBits(1, 0, fCode[getMode()][0], 7, 1);
            fCode[getMode()][25] = getCopyBits(0, 1, fCode[getMode()][25], 0, 1);

    	} else {
    		// Bit 1 of sleep goes to byte 25 bit 0 and bit 0 of sleep goes to byte 0 bit 7. So 3
    		// sets both, and 2 sets only the byte 25 bit. Bit 3 is cleared, which ends state 4.
    		fCode[getMode()][25] = getCopyBits(sleep, 1, fCode[getMode()][25], 0, 1);
    		fCode[getMode()][0] = getCopyBits(sleep, 0, fCode[getMode()][0], 7, 1);
            fCode[getMode()][25] = getCopyBits(0, 0, fCode[getMode()][25], 3, 1);
    	}
    }
    
	/**
	 * 获取自定义Sleep曲线模式数据
	 * @return 8个温度数据
	 */
    public int[] getDiySleep() {
    	int[] diySleepTemps = new int[8];
    	// Uses forceGetMode, so the current mode's curve is read even while off.
    	int mode = forceGetMode();
    	// Eight nibbles, low then high, from bytes 26, 35, 36 and 37, each plus 16. Record 1's
    	// initial 0xA9, 0xBB, 0xBB and 0xAB give 25, 26, 27, 27, 27, 27, 27, 26.
    	diySleepTemps[0] = getCopyBits(fCode[mode][ 26 ], 0, diySleepTemps[0], 0, 4)+16;
    	diySleepTemps[1] = getCopyBits(fCode[mode][ 26 ], 4, diySleepTemps[1], 0, 4)+16;
    	diySleepTemps[2] = getCopyBits(fCode[mode][ 35 ], 0, diySleepTemps[2], 0, 4)+16;
    	diySleepTemps[3] = getCopyBits(fCode[mode][ 35 ], 4, diySleepTemps[3], 0, 4)+16;
    	diySleepTemps[4] = getCopyBits(fCode[mode][ 36 ], 0, diySleepTemps[4], 0, 4)+16;
    	diySleepTemps[5] = getCopyBits(fCode[mode][ 36 ], 4, diySleepTemps[5], 0, 4)+16;
    	diySleepTemps[6] = getCopyBits(fCode[mode][ 37 ], 0, diySleepTemps[6], 0, 4)+16;
    	diySleepTemps[7] = getCopyBits(fCode[mode][ 37 ], 4, diySleepTemps[7], 0, 4)+16;
    	return diySleepTemps;
    }
    
    /**
     * 设置自定义Sleep曲线模式
     * @param diySleepTemps 8个温度数据
     */
    public void setDiySleep(int[] diySleepTemps) {
    	int mode = forceGetMode();
    	
    	// The array needs at least eight values. Each is stored as temperature minus 16, and
    	// getCopyBits keeps only the low 4 bits, so 16 to 31 read back exactly.
    	fCode[mode][ 26 ] = getCopyBits(diySleepTemps[0]-16, 0, fCode[mode][ 26 ], 0, 4);
    	fCode[mode][ 26 ] = getCopyBits(diySleepTemps[1]-16, 0, fCode[mode][ 26 ], 4, 4);
    	fCode[mode][ 35 ] = getCopyBits(diySleepTemps[2]-16, 0, fCode[mode][ 35 ], 0, 4);
    	fCode[mode][ 35 ] = getCopyBits(diySleepTemps[3]-16, 0, fCode[mode][ 35 ], 4, 4);
    	fCode[mode][ 36 ] = getCopyBits(diySleepTemps[4]-16, 0, fCode[mode][ 36 ], 0, 4);
    	fCode[mode][ 36 ] = getCopyBits(diySleepTemps[5]-16, 0, fCode[mode][ 36 ], 4, 4);
    	fCode[mode][ 37 ] = getCopyBits(diySleepTemps[6]-16, 0, fCode[mode][ 37 ], 0, 4);
    	fCode[mode][ 37 ] = getCopyBits(diySleepTemps[7]-16, 0, fCode[mode][ 37 ], 4, 4);
    }
    
    /**
     * 获取除湿状态
     * @return
     * Dry = -1 为当前模式下不可用<br>
     * Dry = 1 除湿开<br>
     * Dry = 0 除湿关<br>
     */
    public int getDry() {
    	int mode = forceGetMode();
    	// The flag is bit 7 of byte 2 in the auto record, read the same way in auto and dry modes.
    	// There is no power check.
    	return ((mode == 0) || (mode == 3) || (mode == 4)) ? -1 : getBits(fCode[1][2], 7, 1);
    }
    
    /**
     * 设置除湿模式
     * @param dry Dry = 1 除湿开<br>
     * Dry = 0 除湿关
     */
    public void setDry(int dry) {
    	int mode = forceGetMode();
    	if (dry > 1 || (mode == 0) || (mode == 3) || (mode == 4))
    	{
    		// 风态下除湿时，或者制冷和制热模式下除湿时设置无效
    		return;
    	}
    	// While off, the flag is written only when it is currently 1. While on, 0 or 1 is always
    	// written.
    	if (((getPower()==0) && (getDry()==1)) || (getPower()==1)) {
			// 同步设置自动和除湿模式的除湿位
			fCode[1][2] = getCopyBits(dry, 0, fCode[1][2], 7, 1);
	    	fCode[2][2] = getCopyBits(dry, 0, fCode[2][2], 7, 1);
		}

    }
    
    /**
     * 获取辅热状态
     * @return
     * -1 为关机<br>
     * 0 辅热电打开<br>
     * 1 辅热PTC打开<br>
     * 2 完全关闭 <br>
     */
    public int getHeat() {
    	int heat;
    	// The heat-mode record's byte 8 bit 3 and byte 2 bit 7 form the state. (0,1) gives 0,
    	// (1,0) gives 1, (0,0) gives 2, and (1,1) also gives 0. The initial 0x08 and 0x20 read as
    	// 1.
    	if ((getPower() == 0) || (getMode() != 4)) {
    		heat = -1;
		} else {
			/* 辅电和PTC的状态用来表示状态 */
	    	if (getBits(fCode[getMode()][8], 3, 1)==0 && getBits(fCode[getMode()][2], 7, 1)==1) {
	        	heat = 0;
			} else if (getBits(fCode[getMode()][8], 3, 1)==0 && getBits(fCode[getMode()][2], 7, 1)==0) {
				heat = 2;
			} else if (getBits(fCode[getMode()][8], 3, 1)==1 && getBits(fCode[getMode()][2], 7, 1)==0) {
				heat = 1;
			} else {
				heat = 0;
			}
		}
    	return heat;
    }
    
    /**
     * Writes the bit pair for 0, 1 or 2, so it never produces the (1,1) pair. It acts only while
     * on and in heat mode.
     */
    public void setHeat(int heat) {
    	if (heat > 2 || (getPower()==0) || (getMode() != 4)) {
			return;
		}
    	switch (heat) {
		case 0:
			fCode[getMode()][8] = getCopyBits(0, 0, fCode[getMode()][8], 3, 1);
			fCode[getMode()][2] = getCopyBits(1, 0, fCode[getMode()][2], 7, 1);
			break;
		case 1:
			fCode[getMode()][8] = getCopyBits(1, 0, fCode[getMode()][8], 3, 1);
			fCode[getMode()][2] = getCopyBits(0, 0, fCode[getMode()][2], 7, 1);
			break;
		case 2:
			fCode[getMode()][8] = getCopyBits(0, 0, fCode[getMode()][8], 3, 1);
			fCode[getMode()][2] = getCopyBits(0, 0, fCode[getMode()][2], 7, 1);
			break;
		default:
			break;
		}
    }
    
    /**
	 * @return
	 * -1 为关机<br>
	 * 1 节能开<br>
	 * 0 节能关
	 */
    public int getEco() {
    	// Bit 2 of byte 8 in the auto record. In any other mode, or while off, the result is -1,
    	// which the other setters' getEco() > 0 tests treat as off.
    	return ((getPower()==0) || (getMode() != 1)) ? -1 : getBits(fCode[getMode()][8], 2, 1);
    }
    
    /**
     * 设置节能模式
     * @param eco
     */
    public void setEco(int eco) {
    	if (eco > 1 || (getMode() != 1) || (getPower()==0)) {
			return;
		}
    	// When eco goes from 0 to 1, mute and sleep are cleared, the auto record is copied to
    	// record 5, and then speed 0 and super wind off are written. All of this must come before
    	// the eco bit is set, because setMute, setFanSpeed and setSuperWind refuse once getEco()
    	// is 1.
    	if ((getEco()==0) && (eco>0)) {
			// 保存自动模式参数，关掉睡眠和静音
			setMute(0);
			if (getSleep() > 0)
				setSleep(0);
			setFcodeBytes(5, getFcodeBytes(1));
			setFanSpeed(0);
			setSuperWind(0);
		}
    	// getMode() is 1 here, so this rewrites bit 2 of record 1's byte 8 in place.
    	fCode[1][8] = getCopyBits(eco, 0, fCode[getMode()][8], 2, 1);
    	// Clearing eco copies bits 4 to 7 of byte 0, the speed nibble of byte 27 and the super
    	// wind bit of byte 2 from record 5 back into record 1. This also runs when eco was already
    	// 0, such as from setMode, so whatever record 5 last saved is restored.
    	if (eco==0) {
			// 节能关闭时，恢复风速和强劲状态
			fCode[1][0] = getCopyBits(fCode[5][0], 4, fCode[1][0], 4, 4);
			fCode[1][27] = getCopyBits(fCode[5][27], 4, fCode[1][27], 4, 4);
			fCode[1][2] = getCopyBits(fCode[5][2], 4, fCode[1][2], 4, 1);
		}
    }
    
    /**
     * 获取定时器设置
     * @return 返回值为定时器设置的时间
     */
    public int getTimers() {
    	// The value is in tenths of an hour. Bit 7 of record 0 byte 1 turns the timer on; bit 6
    	// adds 200, or else bit 5 adds 100; byte 2's low nibble adds tens; bit 4 adds 5. For
    	// example, bits 7, 5 and 4 with a nibble of 2 give 125.
    	int Timers = 0;
		if (getBits(fCode[0][1], 7, 1)==1) {
			if (getBits(fCode[0][1], 6, 1) == 1)
				Timers = Timers + 200;
			else {
				if (getBits(fCode[0][1], 5, 1) == 1)
					Timers = Timers + 100;
			}
			Timers = Timers + getBits(fCode[0][2], 0, 4)*10;
			if (getBits(fCode[0][1], 4, 1) == 1)
				Timers = Timers + 5;
			return Timers;
		}
		return 0;
    }

    /**
     * 设置定时器
     * @param time 定时器时间
     */
    public void setTimers(int time) {
    	/** 是否是定时器 */
    	fCode[0][1] = getCopyBits( (time > 0)? 1 : 0, 0,  fCode[0][1], 7, 1);
    	// Any nonzero last digit sets the half flag, so getTimers reads it back as 5; for example,
    	// 23 comes back as 25.
    	if ((time%10) > 0) {
			fCode[0][1] = getCopyBits(1, 0, fCode[0][1], 4, 1);
		} else {
			fCode[0][1] = getCopyBits(0, 0, fCode[0][1], 4, 1);
		}
		/** 十位数设定 */
    	fCode[0][2] = getCopyBits(time/10%10, 0, fCode[0][2], 0, 4);
    	
		/* 百位数大于1 */
		if (time/100 > 1) {
			// From 200 up only bit 6 is set and bit 5 keeps its old value. getTimers tests bit 6
			// first.
			fCode[0][1] = getCopyBits(1, 0, fCode[0][1], 6, 1);
		} 
		/* 百位数为1或0 */
		else {
			// Below 200 the 2-bit field over bits 5 and 6 is written as 1 or 0, which clears bit
			// 6.
			if (time/100 > 0)
				fCode[0][1] = getCopyBits(1, 0, fCode[0][1], 5, 2);
			else
				fCode[0][1] = getCopyBits(0, 0, fCode[0][1], 5, 2);
		}
		// Each tenth is 6 minutes, so 125 becomes 12*60 + 5*6 = 750.
		int a = (time/10)*60 + (time%10)*6;
		// 设置分钟定时并同步到所有模式
		setTimersMin(a);
    }

    /**
     * 设置以分钟为单位的定时器
     * @param minTime 分钟数
     */
    public void setTimersMin( int minTime ) {
    	
    	// While off, the count goes into byte 15 and the low 3 bits of byte 16, with flag bit 1.
    	// While on, it goes into byte 16's high nibble and byte 17's low 7 bits, with flag bit 0.
    	// Each branch clears the other flag. Both fields hold 11 bits; for example, 750 = 0x2EE
    	// while on gives a nibble of 0xE and 0x2E.
    	if (getPower() == 0) {
    		fCode[0][18] = getCopyBits( (minTime>0)? 1: 0, 0, fCode[0][18], 1, 1);	// 开关信号
    		fCode[0][18] = getCopyBits( 0, 0, fCode[0][18], 0, 1);
    		fCode[0][15] = getCopyBits( minTime, 0, fCode[0][15], 0, 8);
    		fCode[0][16] = getCopyBits( minTime, 8, fCode[0][16], 0, 3);
		} else {
			fCode[0][18] = getCopyBits( (minTime>0)? 1: 0, 0, fCode[0][18], 0, 1);	// 开关信号
    		fCode[0][18] = getCopyBits( 0, 0, fCode[0][18], 1, 1);
    		fCode[0][16] = getCopyBits( minTime, 0, fCode[0][16], 4, 4);
    		fCode[0][17] = getCopyBits( minTime, 4, fCode[0][17], 0, 7);
		}
    	
    	// 同步定时到所有模式
    	synOtherCodeTimers();
    }
    
    /**
     * 同步定时器信息到其它模式
     */
    private void synOtherCodeTimers() {
    	// Records 1 to 4 get the high nibble of byte 1, which keeps each mode's temperature in the
    	// low nibble, and the low nibble of byte 2, which keeps the per-mode flags above it. They
    	// also get bytes 15 to 17 and the low 2 bits of byte 18. Record 5 is not updated.
    	for (int i = 1; i < 5; i++) {
    		fCode[i][1] = getCopyBits( fCode[0][1], 4, fCode[i][1], 4, 4);
    		fCode[i][2] = getCopyBits( fCode[0][2], 0, fCode[i][2], 0, 4);
            fCode[i][15] = getCopyBits( fCode[0][15], 0, fCode[i][15], 0, 8);
            fCode[i][16] = getCopyBits( fCode[0][16], 0, fCode[i][16], 0, 8);
            fCode[i][17] = getCopyBits( fCode[0][17], 0, fCode[i][17], 0, 8);
            fCode[i][18] = getCopyBits( fCode[0][18], 0, fCode[i][18], 0, 2);
        }
    }
    
    
    /**
     * Bytes数组转换成Rate字符串
     * @return 以载波频率开头，后接以载波周期数表示的高低电平时长，用逗号分隔
     */
    public String getRateFcodeStr() {
    	// Rebuilt from the current state on every call: 37878, then comma-separated mark and space
    	// lengths in carrier cycles.
    	fCodeStr = null;
    	getRateFcode();
    	return fCodeStr.toString();
    }
    
    private void getRateFcode() {
    	int longSleep = 36000;												//帧结束后的间隔时间
    	fCodeStr = null;
    	if (fCodeStr == null) fCodeStr = new StringBuffer();
    	
    	fCodeStr.append(carrierFrequency);
		int fCodeSize = 9;
		// Uses forceGetMode, so frames come from the current mode's record even while off.
		int taOfFcode = forceGetMode();
		int[] data = new int[fCodeSize];
		int delay = longSleep;
    	// Frame 0 is always sent and frame 1 only when a timer is set. Frame 2 is always sent, but
    	// without the long gap unless sleep is 3. Frame 3 is sent only when sleep is 3.
    	for (int i = 0; i < 4; i++) {
			if (i==1 && getTimers()==0) 
				continue;
			if (i==2 && getSleep()!=3) 
				delay = 0;
			else 
				delay = longSleep;
			if (i==3 && getSleep()!=3) 
				continue;
			for (int j = 0; j < fCodeSize; j++) {
				// Bytes 0 to 2 repeat the record start in every frame. Bytes 3 to 8 come from
				// block i, so position 9 of a block is never sent.
				if (j < 3) {
					data[j] = fCode[taOfFcode][j];
				} else {
					data[j] = fCode[taOfFcode][i * 10 + j];
					// Keeps the block's marker nibble but takes the low nibble from record byte 3.
					// For example, frame 2 with refresh 1 sends 0x71.
					if ( j == 3 ) {
						data[j] = getCopyBits( fCode[taOfFcode][j], 0, data[j], 0, 4);
					}
				}
			}
			// data is reused across frames. getRateTranBytes changes data[8], but the next pass
			// reloads all nine values first.
			getRateTranBytes( data, delay);
		}
	}


	private void getRateTranBytes(int[] data, int delay) {
		// Adds the low nibbles of data[0..4] and the high nibbles of data[5..7]. For
		// 0B,09,20,50,FA,00,40,00 that is 11+9+0+0+10 + 0+4+0 = 34 = 0x22, so the nibble is 2.
		int temp = 0;
		for (int i = 0; i < 8; i++) {
			if (i < 5)
				temp += data[i] & 0xf;
			else
				temp += (int) ((data[i] >> 4) & 0xf);
		}
		// The nibble replaces the high half of data[8], changing the caller's array in place.
		data[8] &= 0xF;
		data[8] |= (temp & 0xF) << 4;
		/* Leader Code */
		fCodeStr.append("," + getRateCodeTranTime(9000) + "," + getRateCodeTranTime(4500));
		/* Fcode  */
		for (int i = 0; i < 4; i++) {
			// Bytes are sent least significant bit first.
			getRateTranBits(8, data[i], 0);
		}
		// data[4] is split into 3 bits, then bit 3 followed by an extra 18000 microseconds of
		// space, then the high nibble. For 0xFA that is 010, then 1, then 1111.
		getRateTranBits(3, data[4], 0);
		getRateTranBits(1, data[4] >> 3, 18000);
		getRateTranBits(4, data[4] >> 4, 0);
		for (int i = 5; i < 8; i++) {
			getRateTranBits(8, data[i], 0);
		}
		getRateTranBits(4, data[8], 0);
		// A final 1 bit carries the gap: its space is 1660 plus delay, so 37660 microseconds when
		// delay is 36000, which is 1448 cycles.
		getRateTranBits(1, 0xff, delay);
	}
	
	/**
	 * Each bit is a 630-microsecond mark (24 cycles) and then a space of 1660 for a 1 (63 cycles)
	 * or 560 for a 0 (21 cycles), plus delay. For example, n=3 with 0x5 gives 1, 0, 1.
	 */
	private void getRateTranBits(int n, int data, int delay) {
		int temp = data;
		for (int i = 0; i < n; i++) {
			int flag = temp & 1;
			/* data is "1" */
			if (flag > 0)
				fCodeStr.append("," + getRateCodeTranTime(630) + "," + getRateCodeTranTime(delay + 1660));
			/* data is "0" */
			else
				fCodeStr.append("," + getRateCodeTranTime(630) + "," + getRateCodeTranTime(delay + 560));
			temp >>= 1;
		}
	}

	private int getRateCodeTranTime(int param) {   
        // Both divisions round down. The leader's 9000 and 4500 microseconds become 346 and 173
        // cycles.
        int cycle = 1000000 / this.carrierFrequency;
        return (param / cycle);
    }
	
	
	/**
	 * @Fun: 获取内码的bit
	 * @param data
	 * @param start
	 * @param length
	 * @return
	 */
    private int getBits(int data, int start, int length) {
    	// Shifts right by start and keeps the low length bits with ~(-1 << length), which also
    	// removes sign bits copied by the arithmetic shift. For example, getBits(0x1A, 3, 1) is 1.
    	int tmp = (-1) << length;
    	data = data >> start;
    	// 舍去底位
    	int tmp2 = ~tmp;
    	return (data & tmp2);
    }
    
    /**
     * @Fun: 拼接内码
     * @param sData
     * @param sStart
     * @param gData
     * @param gStart
     * @param length
     * @return
     */
	private int getCopyBits(int sData, int sStart, int gData, int gStart,  int length) {
		int t = -1;
		// The unsigned shift makes t length ones. Source bits from sStart are masked and moved to
		// gStart after those bits in gData are cleared. Java takes int shift counts mod 32, so a
		// length of 0 acts like 32. For example, getCopyBits(8, 0, 0x09, 0, 4) is 0x08.
		t = (t >>> (32-length));
		/* SData要传递过来的值 */
		return( (sData >> sStart&t) << gStart) | (gData&~(t << gStart) );
	}
	
	/**
	 * @fun 根据密码生成PassCode数据
	 * @return 
	 */
    public int[] getPassCodeBytes( String password ) {
    	// Eighteen hex digits: pairs 0 to 4 are fixed, the password fills pairs 5 to 7 in reverse
    	// pair order, and the last digit is a check digit.
    	Character[] passcode = {'0', '0', '0', '0', '0', '0', 'F', '0','0','B','0','0','0','0','0','0','0','0'};
        int w = 0;
        int i;
        // password needs at least six hex-digit characters, or the indexing or Integer.parseInt
        // throws.
        char[] c = password.toCharArray();

        passcode[10] = c[4];
        passcode[11] = c[5];
        passcode[12] = c[2];
        passcode[13] = c[3];
        passcode[14] = c[0];
        passcode[15] = c[1];
        
        // Sums the odd-position digits, which are B plus the second digit of each password pair.
        for (i = 0; i < passcode.length; i++) {
            if ((i % 2) != 0) {
                int a = Integer.parseInt(passcode[i].toString(), 16);
                w += a;
            }
        }

        String hex = Integer.toHexString(w & 0xFF);
        // toHexString gives one or two digits for 0 to 255, and its last digit is the low nibble
        // either way.
        passcode[17] = (hex.length() > 1) ? hex.charAt(1) : hex.charAt(0);
        int[] data = new int[9];
        // For example, "123456" gives pairs 56 34 12 and a check of 11+6+4+2 = 23 = 0x17. The
        // result is {0x00,0x00,0x00,0xF0,0x0B,0x56,0x34,0x12,0x07}.
        for ( i = 0; i < (passcode.length); i+=2 )
        {
            String mun = passcode[i].toString() + passcode[i+1].toString();
            data[i/2] = Integer.parseInt(mun, 16);
        }
        
        return data;
    }
    
    /**
	 * getRateFcodeStr 的重载函数，用于发送自定义FCode码
	 * */
    public String getRateFcodeStr( int[] data ) {
    	// Sends one caller frame of at least nine values, ending with the 36000-microsecond gap,
    	// and logs the string at debug level. data[8] is overwritten with the checksum.
    	fCodeStr = null;
    	getRateFcode( data );
    	Log.d("getRateFcodeStr", fCodeStr.toString());
    	return fCodeStr.toString();
    }
    
    private void getRateFcode( int[] data ) {
    	int longSleep = 36000;												//帧结束后的间隔时间
    	fCodeStr = null;
    	if (fCodeStr == null) fCodeStr = new StringBuffer();
    	
    	fCodeStr.append(carrierFrequency);
		getRateTranBytes( data, longSleep );
	}
}
