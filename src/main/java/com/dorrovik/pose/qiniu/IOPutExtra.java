package com.dorrovik.pose.qiniu;

import java.util.HashMap;

public class IOPutExtra {
    public static final int UNUSE_CRC32    = 0;
    public static final int AUTO_CRC32   = 1;
    public static final int SPECIFY_CRC32 = 2;
    public HashMap<String, String> params; // 自定义参数（可选）
    public String mimeType; // 可选
    public int checkCrc; // 是否校验crc32  (可取值 UNUSE_CRC32, AUTO_CRC32, SPECIFY_CRC32)
    public long crc32; // 若checkCrc == SPECIFY_CRC32 ,则该域有效. 提供给sdk进行校验的crc32值
    
    public IOPutExtra() {
    		params = new HashMap<String,String>(); 			
			checkCrc = UNUSE_CRC32;
    }
}
