package com.galrolor.agriculture.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 同 FragmentAdapter，参数顺序为（标题，页面，FragmentManager）
 */
class CommonFragmentAdapter(titles: List<String>, fragments: List<Fragment>, fm: FragmentManager) :
    FragmentAdapter(fm, fragments, titles)
