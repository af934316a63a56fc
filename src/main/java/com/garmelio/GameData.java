/*
 * Per-session game state kept in plain fields: a weight table, score and progress counters, a raw
 * FIFO queue and an item list; counters start at zero except lastIndex at -1.
 */
package com.garmelio;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class GameData {
	
	int[] levelWeights = { 3,3,3,3,2,2,2,1,1,1};           /* 가중치 / UI 메뉴 레벨 */
	boolean isLocked = false;
	boolean isDirty =  false;				/* 아이템 dirty 점검 */
	int score = 0;
	int combo = 0;
	int level = 0;
	int lives=0;
	int lastIndex = -1;
	int timer = 0;
	int delay = 0;

	int count = 0;
	int limit = 0;
	 
	int bonus = 0;

	Queue pending;
	int counter;

	ArrayList<Object> items;
	GameData () {
		
		pending = new LinkedList();
		counter = 0;		
		items = new ArrayList<Object>();
	}
}
