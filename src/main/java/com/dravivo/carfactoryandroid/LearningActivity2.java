/*
 * Shows a learner's study path and optional courses as two paged carousels, with a completed/total
 * count and a progress bar. initView binds the views, sizes both ViewPagers from the screen width
 * and then calls loadData. loadData sends a study-path request under tag 1 and an
 * optional-schedule request under tag 4, and onResume sends the tag 1 request again. dataCallBack
 * switches on the tag and fills the header, the progress bar and the two course lists. Each list
 * is split into pages of three, with one fragment and one dot per page, and the selected page
 * keeps its dot checked.
 */
package com.dravivo.carfactoryandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.entity.OptionalScheduleCallbackEntity;
import com.dorverix.geonlinelearning.entity.PathDetailEntity;
import com.dorverix.geonlinelearning.entity.SingleScheduleEntity;
import com.dorverix.geonlinelearning.entity.StudyPathCallbackEntity;
import com.dorverix.geonlinelearning.entity.StudyPathEntity;
import com.dorverix.geonlinelearning.fragments.CourseFragment;
import com.dorverix.geonlinelearning.fragments.RequireCourseFragment;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetOptionalScheduleListService;
import com.dorverix.geonlinelearning.services.GetStudyPathService;
import com.dorverix.geonlinelearning.utils.DensityUtil;

import java.util.ArrayList;

/**
 * The activity serves as both its click listener and its request callback, so every service it
 * creates passes `this` twice, and the integer tag is the only thing that tells the responses
 * apart.
 */
public class LearningActivity2 extends FragmentActivity implements OnClickListener, HttpAysnResultInterface {

    private View nameContainer;
    private TextView tvPositionName;

    private View progressBar;
    private View progressBack;
    /**
     * The pixel width of the progress track at the moment a tag 1 response arrives; it stands for
     * 100% when the bar width is scaled.
     */
    private int progressMax;

    private View viewStatus;
    private View ivStatus;

    // 必修课
    private StudyPathCallbackEntity studyPathCallbackEntity;
    /**
     * Holds at most nine courses from the first study-path entry and is cleared before each tag 1
     * response is copied in.
     */
    private ArrayList<PathDetailEntity> requireData = new ArrayList<PathDetailEntity>();
    private ArrayList<Fragment> requireFrags = new ArrayList<>();
    /**
     * Sets the number of courses on one carousel page, and is also the divisor used to split the
     * screen width when the image height is computed.
     */
    private static final int pageNum = 3;
    private MyFragmentPagerAdapter requirePagerAdapter;

    private View requiredCourseContainer;
    private ViewPager requireViewPager;
    private RadioGroup rgRequire;
    private View percentContainer;
    private TextView tvPercent;

    private View optinalCourseContainer;
    private ViewPager optinalViewPager;
    // 可选模块
    private ArrayList<SingleScheduleEntity> optionalData = new ArrayList<SingleScheduleEntity>();
    private ArrayList<Fragment> optinalFrags = new ArrayList<>();
    private MyFragmentPagerAdapter optinalPagerAdapter;
    private RadioGroup rgOptinal;

    /**
     * Read once in onCreate; while it is null, neither loadData nor onResume sends any request.
     */
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before initView, because initView ends with loadData, which reads it.
        user = User.getInstance();
        setContentView(R.layout.learning_activity2);
        initView();

    }

    private void initView() {

        ivStatus = findViewById(R.id.ivStatus);
        viewStatus = findViewById(R.id.viewStatus);

        findViewById(R.id.ivMyDownload).setOnClickListener(this);
        findViewById(R.id.ivMyHistory).setOnClickListener(this);
        findViewById(R.id.ivMyCollect).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.searchContainer).setOnClickListener(this);
        findViewById(R.id.ivMoreAll).setOnClickListener(this);
        findViewById(R.id.ivMoreRequire).setOnClickListener(this);

        nameContainer = findViewById(R.id.nameContainer);
        tvPositionName = (TextView) findViewById(R.id.tvPositionName);

        percentContainer = findViewById(R.id.percentContainer);
        tvPercent = (TextView) findViewById(R.id.tvPercent);
        progressBar = findViewById(R.id.progressBar);
        progressBack = findViewById(R.id.progressBack);

        requiredCourseContainer = findViewById(R.id.requiredCourseContainer);

        optinalCourseContainer = findViewById(R.id.optinalCourseContainer);
        requireViewPager = (ViewPager) findViewById(R.id.requireViewPager);
        rgRequire = (RadioGroup) findViewById(R.id.rgRequire);
        // Page index i maps to radio child i, so the dot row needs exactly one child per page, in
        // page order.
        requireViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rgRequire.getChildAt(position)).setChecked(true);
            }
        });

        // Splits the width left after 60 dp into three columns, then scales by 165/130 for the
        // image height. Example: 1080 px screen and 180 px for 60 dp gives 900/3 = 300, and
        // 300*165/130 = 380 in integer math.
        int imageHeight = (MyApplication.screenSize.x - DensityUtil.dip2px(this, 60)) / pageNum * 165 / 130;

        RelativeLayout.LayoutParams requireViewPagerParams = (RelativeLayout.LayoutParams) requireViewPager.getLayoutParams();
        // Leaves 50 dp below the image. With the example above and 150 px for 50 dp, the pager is
        // 530 px tall.
        requireViewPagerParams.height = DensityUtil.dip2px(this, 50) + imageHeight;
        requireViewPager.setLayoutParams(requireViewPagerParams);

        optinalViewPager = (ViewPager) findViewById(R.id.optinalViewPager);
        rgOptinal = (RadioGroup) findViewById(R.id.rgOptinal);
        optinalViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rgOptinal.getChildAt(position)).setChecked(true);
            }
        });
        RelativeLayout.LayoutParams optinalViewPagerParams = (RelativeLayout.LayoutParams) optinalViewPager.getLayoutParams();
        optinalViewPagerParams.height = DensityUtil.dip2px(this, 50) + imageHeight;
        optinalViewPager.setLayoutParams(optinalViewPagerParams);
        // Requests are sent only after every view is bound, because both callbacks write straight
        // into those views.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (user != null) {
            // Refreshes only the study path, so the completed count and the progress bar update
            // when the user comes back. The optional list is loaded only by loadData.
            new GetStudyPathService(this, 1, this).get(user.getPersonId());
        }
    }

    private void loadData() {
        if (user != null) {
            new GetStudyPathService(this, 1, this).get(user.getPersonId());
            // Tag 4 is the value dataCallBack matches to parse an OptionalScheduleCallbackEntity.
            new GetOptionalScheduleListService(this, 4, this).get(user.getPersonId(), 9);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.searchContainer:
                Intent intent = new Intent(this, ProgramListSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMyDownload:
                gotoMyDownload();
                break;
            case R.id.ivMyHistory:
                gotoMyHistory();
                break;
            case R.id.ivMyCollect:
                gotoMyCollect();
                break;
            case R.id.ivMoreRequire:
                // studyPathCallbackEntity stays null until the first tag 1 response, and its data
                // list may be empty. The resulting exception is printed and no screen opens.
                try {
                    Intent intent2 = new Intent(this, ScheduleListActivity2.class);
                    intent2.putExtra("positionId", studyPathCallbackEntity.getData().get(0).getPositionId());
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ivMoreAll:
                Intent intent0 = new Intent(this, MoreOptinalActivity.class);
                startActivity(intent0);
                break;
        }
    }

    /**
     * Rebuilds the required carousel from requireData and discards the earlier fragments and dots.
     * The page count is a ceiling division: 7 courses give 7/3 + 1 = 3 pages and 9 give exactly 3.
     * Each fragment gets the whole list and its page index.
     */
    private void setRequireViewpager() {
        requireFrags.clear();
        rgRequire.removeAllViews();

        int page = 0;
        if (requireData.size() % pageNum == 0) {
            page = requireData.size() / pageNum;
        } else {
            page = requireData.size() / pageNum + 1;
        }

        for (int i = 0; i < page; i++) {
            requireFrags.add(RequireCourseFragment.getInstance(requireData, i));
            RadioButton rbTem = new RadioButton(this);
            rbTem.setButtonDrawable(android.R.color.transparent);
            rbTem.setBackgroundResource(R.drawable.main_dot_selector);
            // Ids start at 291 and are unique within this group; the optional group reuses the
            // same numbers in its own group.
            rbTem.setId(i + 291);
            rgRequire.addView(rbTem);
            // The params are read after addView, because the RadioGroup supplies
            // RadioGroup.LayoutParams only when the button is added. A button not yet added has
            // none to cast.
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rbTem.getLayoutParams();
            params.width = DensityUtil.dip2px(this, 8);
            params.height = DensityUtil.dip2px(this, 8);
            params.setMargins(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10));
            rbTem.setLayoutParams(params);
            // The pager starts on page 0, so only the first dot begins checked.
            if (i == 0) {
                rbTem.setChecked(true);
            } else {
                rbTem.setChecked(false);
            }
        }

        // A new adapter replaces the old one on each rebuild, which resets the pager to its first
        // page.
        requirePagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), requireFrags);// 绑定适配器
        requireViewPager.setAdapter(requirePagerAdapter);
    }

    /**
     * Builds the optional carousel the same way as the required one, from optionalData and with
     * CourseFragment pages.
     */
    private void setOptinalViewpager() {
        optinalFrags.clear();
        rgOptinal.removeAllViews();

        int page = 0;
        if (optionalData.size() % pageNum == 0) {
            page = optionalData.size() / pageNum;
        } else {
            page = optionalData.size() / pageNum + 1;
        }
        // With one page there is nothing to swipe, so the dot row is hidden.
        if(page==1){
            rgOptinal.setVisibility(View.GONE);
        }

        for (int i = 0; i < page; i++) {
            optinalFrags.add(CourseFragment.getInstance(optionalData, i));
            RadioButton rbTem = new RadioButton(this);
            rbTem.setButtonDrawable(android.R.color.transparent);
            rbTem.setBackgroundResource(R.drawable.main_dot_selector);
            rbTem.setId(i + 291);
            rgOptinal.addView(rbTem);
            RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rbTem.getLayoutParams();
            params.width = DensityUtil.dip2px(this, 8);
            params.height = DensityUtil.dip2px(this, 8);
            params.setMargins(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10));
            rbTem.setLayoutParams(params);
            if (i == 0) {
                rbTem.setChecked(true);
            } else {
                rbTem.setChecked(false);
            }
        }

        optinalPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), optinalFrags);// 绑定适配器
        optinalViewPager.setAdapter(optinalPagerAdapter);
    }

    /**
     * Opens the shared program list in favourite mode and passes the title it should show.
     */
    private void gotoMyCollect() {
        Intent intent = new Intent();
        intent.setClass(this, ProgramListActivity.class);
        intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.favourite);
        intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "我的收藏");
        startActivity(intent);
    }

    /**
     * Opens the same list screen in recent mode with a history title.
     */
    private void gotoMyHistory() {
        Intent intent = new Intent();
        intent.setClass(this, ProgramListActivity.class);
        intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.recent);
        intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "学习历史");
        startActivity(intent);
    }

    private void gotoMyDownload() {
        Intent intent = new Intent(this, CacheCourseActivity2.class);
        startActivity(intent);
    }

    @Override
    public void dataCallBack(Object tag, int statusCode, Object result) {
        try {
            switch ((int) tag) {
                case 1:
                    studyPathCallbackEntity = (StudyPathCallbackEntity) result;
                    if (studyPathCallbackEntity != null) {
                        ivStatus.setVisibility(View.GONE);
                        // Only the first study-path entry is used, for the name, the counts and
                        // the course list.
                        tvPositionName.setText(studyPathCallbackEntity.getData().get(0).getName());

                        SpannableStringBuilder style = new SpannableStringBuilder();

                        // 第一段文字
                        style.append(studyPathCallbackEntity.getData().get(0).getComplete() + "");
                        // nStart marks where the completed number ends, so only that part is
                        // colored. For complete 4 and count 10, the text is "4/10" and only "4"
                        // takes the main color.
                        int nStart = style.length();

                        // 第二段文字
                        style.append("/" + studyPathCallbackEntity.getData().get(0).getCount());

                        // 第一段文字着色
                        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, nStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvPercent.setText(style);

                        // The width is read when the response arrives. If the track has not been
                        // laid out yet it reads 0, and the bar gets width 0.
                        progressMax = progressBack.getWidth();
                        int complete = studyPathCallbackEntity.getData().get(0).getComplete();
                        // Multiplying before dividing keeps integer precision: 600*4/10 = 240 px.
                        // A count of 0 throws ArithmeticException, which the catch below handles.
                        int current = progressMax * complete / studyPathCallbackEntity.getData().get(0).getCount();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                        params.width = current;
                        progressBar.setLayoutParams(params);

                        requireData.clear();
                        for (int i = 0; i < studyPathCallbackEntity.getData().get(0).getCourseList().size(); i++) {
                            // Stops at nine courses, so the required carousel has at most three
                            // pages.
                            if (requireData.size() < 9) {
                                requireData.add(studyPathCallbackEntity.getData().get(0).getCourseList().get(i));
                            }
                        }

                        // An empty list hides the whole section instead of building a carousel
                        // with zero pages.
                        if (requireData.isEmpty()) {
                            requiredCourseContainer.setVisibility(View.GONE);
                        } else {
                            requiredCourseContainer.setVisibility(View.VISIBLE);
                            setRequireViewpager();
                        }
                    }
                    break;
                case 4:
                    OptionalScheduleCallbackEntity optionalScheduleCallbackEntity = (OptionalScheduleCallbackEntity) result;
                    if (optionalScheduleCallbackEntity != null) {
                        ivStatus.setVisibility(View.GONE);
                        viewStatus.setVisibility(View.GONE);
                        // Appends without clearing, so each tag 4 response adds to any courses
                        // already held.
                        optionalData.addAll(optionalScheduleCallbackEntity.getData());
                        if (optionalData.isEmpty()) {
                            optinalCourseContainer.setVisibility(View.GONE);
                        } else {
                            optinalCourseContainer.setVisibility(View.VISIBLE);
                            setOptinalViewpager();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
