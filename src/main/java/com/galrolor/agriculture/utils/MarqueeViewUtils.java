/*
 * Shows a list of WxGoodsHuobaoBean records as a rolling ticker in a MarqueeView. setMarqueView
 * wraps the list in a ComplexViewMF factory, attaches that factory to the view and starts
 * flipping. The factory inflates one item_huo_bao row per record and fills it with the avatar, the
 * user name, purchase text and the time.
 */
package com.galrolor.agriculture.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gongwen.marqueen.MarqueeFactory;
import com.gongwen.marqueen.MarqueeView;
import com.galrolor.agriculture.R;
import com.galrolor.agriculture.entity.WxGoodsHuobaoBean;

import java.util.ArrayList;

public class MarqueeViewUtils {

    private LayoutInflater inflater;

    public void setMarqueView(Context context, MarqueeView vm, ArrayList<WxGoodsHuobaoBean> wxGoodsHuobaoBeans) {
        inflater = LayoutInflater.from(context);
        ComplexViewMF complexViewMF = new ComplexViewMF(context);
        complexViewMF.setData(wxGoodsHuobaoBeans);
        vm.setMarqueeFactory(complexViewMF);
        vm.startFlipping();
    }

    /**
     * 使用自定义view
     */
    public class ComplexViewMF extends MarqueeFactory<RelativeLayout, WxGoodsHuobaoBean> {
        private LayoutInflater inflater;

        /**
         * Each factory keeps its own inflater, taken from the context it is built with.
         */
        public ComplexViewMF(Context mContext) {
            super(mContext);
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Each call builds a new row from a single data item.
         */
        @Override
        public RelativeLayout generateMarqueeItemView(WxGoodsHuobaoBean data) {
            // With a null parent, inflate returns the layout's root view itself. The cast requires
            // item_huo_bao's root to be a RelativeLayout.
            RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.item_huo_bao, null);
            // Glide loads the avatar into iv_avatar asynchronously, tied to the row view's
            // context.
            Glide.with(mView.getContext()).load(data.getAvatar()).into((ImageView)mView.findViewById(R.id.iv_avatar));
            ((TextView)mView.findViewById(R.id.tv_user_name)).setText(data.getName());
            ((TextView)mView.findViewById(R.id.tv_goods_name)).setText("购买了 " + data.getG_name());
            ((TextView)mView.findViewById(R.id.tv_add_time)).setText(data.getAdd_time());
            return mView;
        }
    }
}
