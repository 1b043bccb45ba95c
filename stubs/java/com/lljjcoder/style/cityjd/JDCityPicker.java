// Stand-in for the city picker library (not served): over a small region list it asks for the
// province, then the city, then the district (one list dialog each) and reports the three names.
package com.lljjcoder.style.cityjd;

import android.app.AlertDialog;
import android.content.Context;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

/**
 * Unlike the real picker, which offers the library's full region data in a single popup, this one
 * offers only the few regions listed below, asked for in a separate dialog at each level.
 */
public class JDCityPicker {
    /** province → its cities → each city's districts */
    private static final String[][][] REGIONS = {
            {{"北京市"}, {"北京市", "东城区", "西城区", "朝阳区", "海淀区"}},
            {{"山东省"}, {"济南市", "历下区", "市中区", "槐荫区"}, {"青岛市", "市南区", "市北区", "黄岛区"}, {"烟台市", "芝罘区", "福山区", "莱山区"}},
            {{"河南省"}, {"郑州市", "中原区", "二七区", "金水区"}, {"洛阳市", "老城区", "西工区", "涧西区"}},
            {{"陕西省"}, {"西安市", "新城区", "碑林区", "雁塔区"}, {"宝鸡市", "渭滨区", "金台区", "陈仓区"}},
    };

    private Context context;
    private JDCityConfig config;
    private OnCityItemClickListener listener;

    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(JDCityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        String[] provinces = new String[REGIONS.length];
        for (int i = 0; i < REGIONS.length; i++) provinces[i] = REGIONS[i][0][0];
        choose("选择省份", provinces, p -> {
            String[][] region = REGIONS[p];
            String[] cities = new String[region.length - 1];
            for (int i = 1; i < region.length; i++) cities[i - 1] = region[i][0];
            choose("选择城市", cities, c -> {
                String[] city = region[c + 1];
                String[] districts = java.util.Arrays.copyOfRange(city, 1, city.length);
                if (config != null && config.getShowType() == JDCityConfig.ShowType.PRO_CITY) {
                    report(provinces[p], city[0], "");
                } else {
                    choose("选择区县", districts, d -> report(provinces[p], city[0], districts[d]));
                }
            });
        });
    }

    private interface Chosen {
        void on(int index);
    }

    private void choose(String title, String[] items, Chosen chosen) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, (dialog, which) -> chosen.on(which))
                .setOnCancelListener(dialog -> {
                    if (listener != null) listener.onCancel();
                })
                .show();
    }

    private void report(String province, String city, String district) {
        if (listener == null) return;
        listener.onSelected(new ProvinceBean(province), new CityBean(city), new DistrictBean(district));
    }
}
