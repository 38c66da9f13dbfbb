/*
 * Holds an order ID, its signature and the payment result string. EPayResult pairs each result
 * constant with a numeric status code.
 */
package com.dordevik.model;

import java.io.Serializable;

public class AlipayOrder implements Serializable{
    public String OrderID;
    public String OrderSign;
    public String PayResultString;
    public EPayResult Result;

    public enum EPayResult{
        订单支付成功(9000),
        正在处理中(8000),
        订单支付失败(4000),
        用户中途取消(6001),
        网络连接出错(6002);

        int id;
        EPayResult(int id) {
            this.id = id;
        }
        public int GetID()
        {
            return this.id;
        }

        /**
         * True only for 网络连接出错, which is also the fallback that getValue uses for unknown codes.
         */
        public boolean IsEmpty(){
            return this.equals(网络连接出错);
        }

        public boolean Compare(int id)
        {
            return this.id == id;
        }

        /**
         * Scans all constants in declaration order for a matching code, e.g. 9000 gives 订单支付成功,
         * while 1234 matches nothing and gives 网络连接出错.
         */
        public static EPayResult getValue(int status)
        {
            EPayResult[] types = EPayResult.values();
            for (int i = 0; i < types.length; i++)
            {
                if (types[i].Compare(status))
                    return types[i];
            }
            return EPayResult.网络连接出错;
        }
    };


}
