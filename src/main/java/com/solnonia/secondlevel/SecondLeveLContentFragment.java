/*
 * Shows a paged list for one second-level category in one of two modes, chosen by the launching
 * intent's "type" extra: "0" uses message models and their adapter, and any other value uses car
 * models. onCreateView picks the category id, builds the list for that mode, starts the first-page
 * fetch and registers with the city and classification broadcasters. Every query reads the shared
 * fields parentId, currentPage, scode, typeCode, sort and sortTitle. A city, classification or
 * sort change resets currentPage to 1 and reloads page one, while a footer click advances the page
 * and appends it. onDestroy unregisters both listeners.
 */
package com.solnonia.secondlevel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.fragment.homepage.inhome.address.CityChangeTask;
import com.solnonia.fragment.homepage.inhome.address.OnCityChangedListener;
import com.solnonia.fragment.inhome.slider.SliderFragment;
import com.solnonia.nservice.R;
import com.solnonia.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class SecondLeveLContentFragment extends Fragment implements OnCityChangedListener, OnClassificationChangeListener {
    private View baseView;
    private View headerView;
    private ListView listview;
    private LoadMoreView loadMoreView;
    /**
     * Last visible list position, recorded when a touch scroll begins and compared when scrolling
     * stops to tell which way the user moved.
     */
    private int lvIndext;
    private ViewSwitcher viewSwitcher;
    private GifImageView gifView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated here, before either init method runs, because both of them attach
        // it to the list.
        baseView = inflater.inflate(R.layout.fragment_second_content, null);
        headerView = inflater.inflate(R.layout.view_secondlevel_header_slider, null);
        // The slider is looked up in the activity's fragment manager and can be null; only the
        // classification callback checks for that.
        sliderFragment = (SliderFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.secondlevelcontentslider);
        // Extras are turned into strings for the API calls, and a missing extra yields "-1". For
        // example, id 26 gives "26", so the field's default is replaced on every creation.
        parentId = getActivity().getIntent().getIntExtra("id", -1) + "";
        type = getActivity().getIntent().getIntExtra("type", -1) + "";
        try {
            // A childId other than -1 takes precedence over the "id" extra as the queried
            // category.
            int childId = getActivity().getIntent().getIntExtra("childId", -1);
            if (childId != -1) {
                parentId = childId + "";
            }
        } catch (Exception e) {
        }
        // A missing "type" extra becomes "-1", which falls through to car mode.
        if (type.equals("0")) {
            initViewsMsg();
            GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
            getJcInfoTask.execute();
        } else {
            initViewsCar();
            new GetJcCarInfoTask().execute();
        }
        // Assigning these after starting the task still works: onPostExecute is posted to the main
        // thread, so it cannot run before this method returns.
        gifView = (GifImageView) baseView.findViewById(R.id.gifView1);
        viewSwitcher = (ViewSwitcher) baseView.findViewById(R.id.viewSwitcher1);
        // Both registrations are undone in onDestroy.
        CityChangeTask.getInstance().addMessage(this);
        ClassificationChangeTask.getInstance().addListener(this);
        return baseView;
    }

    /**
     * Sets up message mode, with the footer and header added before setAdapter as older ListView
     * versions require.
     */
    private void initViewsMsg() {
        jcInfos = new ArrayList<>();
        loadMoreView = new LoadMoreView(getActivity());
        listview = (ListView) baseView.findViewById(R.id.listView1);
        jcInfoAdpater = new JcInfoAdapter(getActivity(), -1, jcInfos);
        listview.addFooterView(loadMoreView);
        listview.addHeaderView(headerView);
        listview.setAdapter(jcInfoAdpater);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreView.setLoading();
                // The page is advanced before the task reads it, and LoadMoreTask steps it back if
                // the fetch fails.
                currentPage++;
                new LoadMoreTask().execute();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops, the position is compared with the one taken at touch
                    // start. For example, 12 at touch and 20 at rest passes true to hidSortLayout,
                    // while 8 at rest, or an unchanged 12, passes false.
                    case SCROLL_STATE_IDLE:
                        int scrolled = view.getLastVisiblePosition();
                        if (scrolled > lvIndext) {
                            ((SecondLevelActivity) getActivity()).hidSortLayout(true);
                        } else {
                            ((SecondLevelActivity) getActivity()).hidSortLayout(false);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        lvIndext = view.getLastVisiblePosition();
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Same setup as initViewsMsg, but for car models, with the footer loading through
     * LoadMoreCarTask.
     */
    private void initViewsCar() {
        jcCarInfoModels = new ArrayList<>();
        loadMoreView = new LoadMoreView(getActivity());
        listview = (ListView) baseView.findViewById(R.id.listView1);
        jcCarInfoAdapter = new JcCarInfoAdapter(getActivity(), -1, jcCarInfoModels);
        listview.addFooterView(loadMoreView);
        listview.addHeaderView(headerView);
        listview.setAdapter(jcCarInfoAdapter);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreView.setLoading();
                currentPage++;
                new LoadMoreCarTask().execute();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        int scrolled = view.getLastVisiblePosition();
                        if (scrolled > lvIndext) {
                            ((SecondLevelActivity) getActivity()).hidSortLayout(true);
                        } else {
                            ((SecondLevelActivity) getActivity()).hidSortLayout(false);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        lvIndext = view.getLastVisiblePosition();
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private class GetJcCarInfoTask extends AsyncTask<Void, Void, List<JcCarInfoModel>> {
        @Override
        protected List<JcCarInfoModel> doInBackground(Void... params) {
            // Runs off the main thread and reads the shared query fields as they stand when the
            // task starts.
            List<JcCarInfoModel> jcInfos = DarhadApiImpl.getInstance().getJcCarInfos(parentId, currentPage + "", scode, typeCode, sort, sortTitle);
            return jcInfos;
        }

        @Override
        protected void onPostExecute(List<JcCarInfoModel> result) {
            super.onPostExecute(result);
            // On a null result the list is left unchanged and shown again with the error. The
            // footer is reset either way.
            if (result != null) {
                setCarDatas(result);
            } else if (getActivity() != null) {
                viewSwitcher.setDisplayedChild(1);
                Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            loadMoreView.setFinish();
        }
    }

    private class GetJcInfoTask extends AsyncTask<Void, Void, List<JcInfoModel>> {
        @Override
        protected List<JcInfoModel> doInBackground(Void... params) {
            // The message-mode first-page query, using the same parameters as the car query.
            List<JcInfoModel> jcInfos = DarhadApiImpl.getInstance().getJcInfos(parentId, currentPage + "", scode, typeCode, sort, sortTitle);
            return jcInfos;
        }

        @Override
        protected void onPostExecute(List<JcInfoModel> result) {
            super.onPostExecute(result);
            // Handles a null result the same way as GetJcCarInfoTask, and the footer is reset on
            // both paths.
            if (result != null) {
                setMsgDatas(result);
            } else if (getActivity() != null) {
                viewSwitcher.setDisplayedChild(1);
                Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            loadMoreView.setFinish();
        }
    }

    // 加载更多车辆数据
    private class LoadMoreCarTask extends AsyncTask<Void, Void, List<JcCarInfoModel>> {

        @Override
        protected List<JcCarInfoModel> doInBackground(Void... params) {
            // Reads currentPage after the footer click has already incremented it.
            List<JcCarInfoModel> jcInfos = DarhadApiImpl.getInstance().getJcCarInfos(parentId, currentPage + "",
                    scode, typeCode, sort, sortTitle);
            return jcInfos;
        }

        @Override
        protected void onPostExecute(List<JcCarInfoModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Appends to the rows already shown instead of replacing them.
                jcCarInfoModels.addAll(result);
                jcCarInfoAdapter.notifyDataSetChanged();
                loadMoreView.setFinish();
                // 当获取到的数据小于10,就显示没有数据的提示,
                if (result.size() < 10) {
                    // For example, a page returning 7 rows marks the end of the data, but the
                    // footer stays clickable.
                    loadMoreView.setText("没有数据了！");
                }
            } else {
                // Undoes the click's increment, so the next attempt requests the same page again.
                // For example, if page 3 fails, the page goes back to 2 and the next click asks
                // for 3.
                currentPage--;
                Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            loadMoreView.setFinish();
        }
    }

    // 这里是用于加载更多时，获取数据
    private class LoadMoreTask extends AsyncTask<Void, Void, List<JcInfoModel>> {

        @Override
        protected List<JcInfoModel> doInBackground(Void... params) {
            // Fetches the next message page for the current filters.
            List<JcInfoModel> jcInfos = DarhadApiImpl.getInstance().getJcInfos(parentId, currentPage + "",
                    scode, typeCode, sort, sortTitle);
            return jcInfos;
        }

        @Override
        protected void onPostExecute(List<JcInfoModel> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Message rows are appended the same way as in LoadMoreCarTask.
                jcInfos.addAll(result);
                jcInfoAdpater.notifyDataSetChanged();
                loadMoreView.setFinish();
                // 当获取到的数据小于10,就显示没有数据的提示,
                if (result.size() < 10) {
                    loadMoreView.setText("没有数据了！");
                }
            } else {
                // Rolls the page back on failure, as LoadMoreCarTask does.
                currentPage--;
                Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            loadMoreView.setFinish();
        }
    }

    /**
     * Replaces the rows in place with clear and addAll, because the adapter was built on this same
     * list instance. The parameter shadows the field, which is why the field is written as
     * this.jcInfos.
     */
    private void setMsgDatas(List<JcInfoModel> jcInfos) {
        if (jcInfos.size() > 0) {
            // Child 1 holds the list; child 0 shows the GIF when there are no rows.
            viewSwitcher.setDisplayedChild(1);
        } else {
            viewSwitcher.setDisplayedChild(0);
            // gifView is null once the fragment is destroyed.
            if (gifView != null) {
                gifView.setImageResource(R.drawable.gif_nomessage);
            }
        }
        this.jcInfos.clear();
        this.jcInfos.addAll(jcInfos);
        jcInfoAdpater.notifyDataSetChanged();
    }

    /**
     * Car-mode counterpart of setMsgDatas, refilling the list instance shared with
     * jcCarInfoAdapter.
     */
    private void setCarDatas(List<JcCarInfoModel> jcInfos) {
        if (jcInfos.size() > 0) {
            viewSwitcher.setDisplayedChild(1);
        } else {
            viewSwitcher.setDisplayedChild(0);
            // gifView is null once the fragment is destroyed.
            if (gifView != null) {
                gifView.setImageResource(R.drawable.gif_nomessage);
            }
        }
        jcCarInfoModels.clear();
        jcCarInfoModels.addAll(jcInfos);
        jcCarInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Only a default, since onCreateView always overwrites it from the intent.
     */
    private String parentId = "26";
    private List<JcInfoModel> jcInfos;
    private JcInfoAdapter jcInfoAdpater;
    private String type = "";
    private String scode = "";
    private String typeCode = "";
    /**
     * Pages are numbered from 1, and every new query starts back at 1.
     */
    private int currentPage = 1;
    private SliderFragment sliderFragment;
    private int sort = 0;

    /**
     * Starts as null and is passed to the API that way until setSortTitle sets it.
     */
    private String sortTitle;
    private List<JcCarInfoModel> jcCarInfoModels;
    private JcCarInfoAdapter jcCarInfoAdapter;

    // 更新列表内容
    @Override
    public void onClassificationChangeListener(String name, String parentTypeId, String typId, boolean isFromPublish) {
        // Events flagged isFromPublish are ignored, so the list does not reload for them.
        if (!isFromPublish) {
            // Child 0 is shown while the new query runs.
            viewSwitcher.setDisplayedChild(0);
            if (sliderFragment != null)
                sliderFragment.setTypeCode(typId);
            // The chosen classification id replaces the category taken from the intent for all
            // later queries, including load-more.
            parentId = typId;
            currentPage = 1;

            if (type.equals("0")) {
                GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
                getJcInfoTask.execute();
            } else {
                new GetJcCarInfoTask().execute();

            }
        }
    }

    // 地址切换时更新列表内容
    @Override
    public void onCityChange(String sCode, String cityName, String contryName, boolean isFromPublish) {
        // City changes flagged isFromPublish are ignored, as classification changes are.
        if (!isFromPublish) {
            viewSwitcher.setDisplayedChild(0);
            // Unlike the classification callback, this does not check sliderFragment for null
            // first.
            sliderFragment.setAddressCode(sCode + "");
            // The new area code is used by all following queries, including load-more pages.
            scode = sCode;
            currentPage = 1;

            if (type.equals("0")) {
                GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
                getJcInfoTask.execute();
            } else {
                new GetJcCarInfoTask().execute();
            }

        }
    }

    /**
     * Called from outside the fragment, and it relies on viewSwitcher and the adapters, so it
     * needs onCreateView to have run first.
     */
    public void setSort(int sort) {
        viewSwitcher.setDisplayedChild(0);
        this.sort = sort;
        currentPage = 1;

        if (type.equals("0")) {
            // The adapter is emptied before the fetch so rows from the old order are not shown
            // while the reload is running.
            jcInfoAdpater.clear();
            jcInfoAdpater.notifyDataSetChanged();
            GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
            getJcInfoTask.execute();
        } else {
            jcCarInfoAdapter.clear();
            jcCarInfoAdapter.notifyDataSetChanged();
            new GetJcCarInfoTask().execute();
        }

    }

    /**
     * Works like setSort but changes sortTitle; the sort value already set is kept in the new
     * query.
     */
    public void setSortTitle(String sortTitle) {
        viewSwitcher.setDisplayedChild(0);
        this.sortTitle = sortTitle;
        currentPage = 1;
        if (type.equals("0")) {
            // Clears the current rows first, just as setSort does.
            jcInfoAdpater.clear();
            jcInfoAdpater.notifyDataSetChanged();
            GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
            getJcInfoTask.execute();
        } else {
            jcCarInfoAdapter.clear();
            jcCarInfoAdapter.notifyDataSetChanged();
            new GetJcCarInfoTask().execute();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling gifView makes the data setters skip the GIF update if a task finishes after
        // destruction.
        gifView = null;
        // Unregistering stops the broadcasters from calling back into this destroyed fragment.
        CityChangeTask.getInstance().removeMessage(this);
        ClassificationChangeTask.getInstance().removeListener(this);
        System.gc();
    }
}
