// Stand-in for the HuoSdk channel SDK's CustomPayParam (com.huosdk.gamesdk.model): one order handed to the pay
// screen.
package com.huosdk.gamesdk.model;

public class CustomPayParam {
    public String cp_order_id, product_id, product_name, product_desc, ext;
    public float product_price;
    public RoleInfo role;

    public void setCp_order_id(String v) { cp_order_id = v; }
    public void setProduct_price(float v) { product_price = v; }
    public void setProduct_id(String v) { product_id = v; }
    public void setProduct_name(String v) { product_name = v; }
    public void setProduct_desc(String v) { product_desc = v; }
    public void setExt(String v) { ext = v; }
    public void setRole(RoleInfo v) { role = v; }
}
