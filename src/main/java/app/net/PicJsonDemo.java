/*
 * Supplies a fixed sample JSON response and maps a JSON string onto a PicJson object with Gson;
 * main prints the sample and then parses it. The sample has a status field and three arrays:
 * response1 holds entries with picbig, picsmall, buyHref, picInfo and peopleInfo keys, while
 * response2 and response3 hold entries keyed by advpic, advhref and code. Every scalar in the
 * sample, including numeric-looking ones such as total, rest and money, is written as a quoted
 * JSON string, so PicJson has to accept them in that form.
 */
package app.net;

import com.google.gson.Gson;
import com.renlato.pojo.PicJson;

public class PicJsonDemo {

    // 示例响应数据
    public static String sampleJson()
    {
        // The response1 array has three entries, each with a picsmall list of three URLs;
        // response2 has two entries, and response3 has two entries that also carry advdescp and
        // advpri.
        String picJsonString = "{\"status\":\"2015123012/no\",\"response1\":[{\"picbig\":\"http://img.photos.example/siteupload/upload/UserFile/User_1000123/201510/01_1920159390.jpg\",\"picsmall\":[\"http://img.photos.example/siteupload/upload_x/UserFile/User_1000123/201510/02_1919599235.jpg\",\"http://img.photos.example/siteupload/upload_x/UserFile/User_1000123/201510/03_1059399872.jpg\",\"http://img.photos.example/siteupload/upload_x/UserFile/User_1000123/201510/04_1059567871.jpg\"],\"buyHref\":\"https://item.taobao.com/item.htm?spm=a217f.7832019.1998786530.1.DYxYjt&id=523135835803\",\"picInfo\":{\"total\":\"200\",\"rest\":\"10\",\"money\":\"20\",\"code\":\"1qwerty123sd\"},\"peopleInfo\":{\"name\":\"张三\",\"height\":\"170\",\"age\":\"1982\",\"city\":\"北京\"}},{\"picbig\":\"http://img.photos.example/siteupload/upload/UserFile/User_1010035/201510/01_0948233282.jpg\",\"picsmall\":[\"http://img.photos.example/siteupload/upload_x/UserFile/User_1010035/201510/02_1038352099.jpg\",\"http://img.photos.example/siteupload/upload_x/UserFile/User_1010035/201510/033_1017369850.jpg\",\"http://img.photos.example/siteupload/upload_x/UserFile/User_1010035/201510/04_1039091970.jpg\"],\"buyHref\":\"https://item.taobao.com/item.htm?spm=a217f.7832019.1998786530.1.DYxYjt&id=523135835803\",\"picInfo\":{\"total\":\"200\",\"rest\":\"10\",\"money\":\"20\",\"code\":\"1qwerty143sd\"},\"peopleInfo\":{\"name\":\"张三\",\"height\":\"170\",\"age\":\"1982\",\"city\":\"北京\"}},{\"picbig\":\"http://img.photos.example/siteupload/upload/UserFile/User_1000398/201411/01_2049286686.jpg\",\"picsmall\":[\"http://img.photos.example/siteupload/upload_x/UserFile/User_1000398/201411/02_2049362565.jpg\",\"http://img.photos.example/siteupload/upload_x/UserFile/User_1000398/201411/03_2049417253.jpg\",\"http://img.photos.example/siteupload/upload_x/UserFile/User_1000398/201411/04_2049462259.jpg\"],\"buyHref\":\"https://item.taobao.com/item.htm?spm=a217f.7832019.1998786530.1.DYxYjt&id=523135835803\",\"picInfo\":{\"total\":\"200\",\"rest\":\"10\",\"money\":\"20\",\"code\":\"1qwerty223sd\"},\"peopleInfo\":{\"name\":\"张三\",\"height\":\"170\",\"age\":\"1982\",\"city\":\"北京\"}}],\"response2\": [{\"advpic\":\"https://gd2.alicdn.com/bao/uploaded/i2/59223896/TB2OmfwapXXXXbdXXXXXXXXXXXX_!!59223896.jpg_400x400.jpg\",\"advhref\":\"http://http://www.shop.example/gb/kensaku2.asp?shubetsu=950\",\"code\":\"12adf3eeee\"},{\"advpic\":\"http://img12.360buyimg.com/vclist/jfs/t2161/129/1867190523/18662/a06ed646/56839c70N1716cf6a.jpg\",\"advhref\":\"http://http://www.shop.example/gb/kensaku2.asp?shubetsu=950\",\"code\":\"12adf3ee32ee\"}],\"response3\": [{\"advpic\":\"http://cdn.shop.example/imgshop/251-2015-E/ps/CE15S0230ps01.jpg\",\"advhref\":\"http://item.jd.com/1843600.html\",\"advdescp\":\"心家宜 单杆伸缩落地晾衣架 可移动晒衣架 挂衣\",\"advpri\":\"¥69.00\",\"code\":\"12adf3ee13ee\"},{\"advpic\":\"http://cdn.shop.example/imgshop/251-2015-E/ps/CE15S0181ps01.jpg\",\"advhref\":\"http://item.jd.com/1843600.html\",\"advdescp\":\"心家宜 单杆伸缩落地晾衣架 可移动晒衣架 挂衣\",\"advpri\":\"¥69.00\",\"code\":\"12adf3ee3ee\"}]}";
        return picJsonString;
    }
    
    /**
     * A new Gson is made on each call; JSON keys are matched by name to PicJson fields, keys with
     * no matching field are skipped, malformed input throws JsonSyntaxException, and a null string
     * gives null.
     */
    public static PicJson parseJson(String picJsonString)
    {
        Gson gson = new Gson();
        PicJson json = gson.fromJson( picJsonString, PicJson.class);
        return json;
    }
    
	public static void main(String[] args) {
	    String pjson = sampleJson(); 
	    
	    System.out.println(pjson);
	    // The returned object is not kept, so this call serves only to show that the sample parses
	    // without an exception.
	    parseJson(pjson);
	    
	}

}
