/*
 * Maps refrigerant-calculation module choices to fixed server code strings, with the first
 * constant 请选择 acting as a placeholder whose code is "-1". getName and getPosition search values()
 * linearly by code. getNameList returns the constant names in declaration order, so its indexes
 * line up with the ordinals that getPosition returns.
 */
package com.garbelor.greenservice.model;

public enum ModuleforRefrigerantEnum {

	请选择("-1"), 
	GMVES直流变频多联室外机("408d368a46a7df650146b337d176013e"), 
	GMV5S直流变频多联室外机("408d37bc452c402901452c44f8ab0001"), 
	GMVTOPS直流变频多联机组("408d37bc45d0d07a0145e3dea7990f47"),
	GMVStar家用多联室外机("408d37bc452c402901453a2b972e0514");

	private String nCode;
	ModuleforRefrigerantEnum(String nCode){this.nCode = nCode;}
	
	public String getValue(){
		return this.nCode;
	}
	
	/**
	 * 根据编码查找对应的名称
	 * @param nCode
	 * @return
	 */
	public static String getName(String nCode){
		for(ModuleforRefrigerantEnum s : ModuleforRefrigerantEnum.values()){
			if(nCode.equals(s.getValue())){
				return s.name();
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the ordinal of the matching constant, or 0 (the placeholder) when no code matches. A
	 * null code throws NullPointerException.
	 */
	public static int getPosition(String nCode){
		for(ModuleforRefrigerantEnum s : ModuleforRefrigerantEnum.values()){
			if(nCode.equals(s.getValue())){
				return s.ordinal();
			}
		}
		return 0;
	}
	
	/**
	 * 获取所有枚举的name
	 * @return
	 */
	public static String[] getNameList(){
		ModuleforRefrigerantEnum values[] = values();
		String names[] = new String[values.length];
		for(int i=0;i<values.length;i++){
			names[i] = values[i].name();
		}
		return names;
	}

	
}
