/*
 * Transmits infrared codes given as comma-separated strings through the platform consumer IR
 * service. sendIrCode stores the carrier frequency, pattern and delay in shared fields, then
 * starts a buffer thread; it waits for the previous send thread to end, then launches one that
 * transmits and sleeps delayTime, spacing out rapid presses.
 */
package com.garbelor.greenservice.utils.irremote;

import android.content.Context;
import android.hardware.ConsumerIrManager;

public class GoogleIrDevice {
	ConsumerIrManager consumerIrManager;

	public GoogleIrDevice(Context context) {
		consumerIrManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
		sendThread = new Thread(sendRunnable);
		bufferThread = new Thread(bufferRunnable);
	}

	private Thread sendThread = null;// 红外发送线程，用于按键暂停判断
	private Thread bufferThread = null;// 缓冲线程，等待发送线程结束后再启动新的发送
	private long delayTime = 700;// 暂停时间(ms)
	private int carrierFrequency;// 载波频率
	private int[] pattern;// 通断信号
	Runnable sendRunnable = new Runnable() {
		public void run() {
			long sendDelayTime = delayTime;
			if (pattern != null) {
				consumerIrManager.transmit(carrierFrequency, pattern);
			}
			try {

				Thread.sleep(sendDelayTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	Runnable bufferRunnable = new Runnable() {
		public void run() {
			if (sendThread != null) {
				// 忙等待上一次发送结束
				while (sendThread.isAlive());
				sendThread = new Thread(sendRunnable);
				sendThread.start();
			}
		}; 

	};

	public synchronized void sendIrCode(String irCode) {
		// First field is the carrier frequency, the rest are on/off durations.
		String[] recieveData = irCode.split(",");
		int mirplus = recieveData.length;
		int[] sendData = new int[recieveData.length - 1];
		for (int j = 1; j < mirplus; j++) {
			sendData[j - 1] = Integer.parseInt(recieveData[j]);
			delayTime += sendData[j - 1];
		}
		// Example: delayTime 700 plus durations summing 300 gives 1000*27/1000 = 27 ms.
		delayTime = delayTime * 27 / 1000;
		carrierFrequency = Integer.parseInt(recieveData[0]);
		pattern = null;
		pattern = sendData;
		// While a buffer thread is still waiting, a new call only replaces the pattern it will
		// send.
		if (!bufferThread.isAlive()) {
			bufferThread = new Thread(bufferRunnable);
			bufferThread.start();
		}
	}
}
