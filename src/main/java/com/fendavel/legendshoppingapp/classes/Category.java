/*
 * Holds one product category's code, description, display sequence, hit count and image URL as
 * strings. These come from constructor arguments, blank defaults or a JSON object. It is
 * Serializable, so it can be passed whole wherever Java serialization is used.
 */
package com.fendavel.legendshoppingapp.classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable{
    private String code;
    private String desc;
    private String disp_seq;
    private String hitCound;
    private String imageUrl;

    public Category(String code, String desc, String disp_seq, String hitCound, String imageUrl) {
        this.code = code;
        this.desc = desc;
        this.disp_seq = disp_seq;
        this.hitCound = hitCound;
        this.imageUrl = imageUrl;
    }
    public Category(){
        code = "";
        desc = "";
        disp_seq= "";
        hitCound = "";
        imageUrl = "";
    }
    /**
     * Each of the five keys is required, because get throws JSONException when one is missing.
     * toString turns numbers into text, so a disp_seq of 3 becomes "3". The JSON keys hitcount and
     * imgurl feed hitCound and imageUrl.
     */
    public Category(JSONObject jsonObject) throws JSONException {

        code = jsonObject.get("code").toString();
        desc = jsonObject.get("desc").toString();
        disp_seq = jsonObject.get("disp_seq").toString();
        hitCound = jsonObject.get("hitcount").toString();
        imageUrl = jsonObject.get("imgurl").toString();

    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDisp_seq() {
        return disp_seq;
    }

    public void setDisp_seq(String disp_seq) {
        this.disp_seq = disp_seq;
    }

    public String getHitCound() {
        return hitCound;
    }

    public void setHitCound(String hitCound) {
        this.hitCound = hitCound;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
