/*
 * Binds one community post to a row layout that shows the sender, the text, up to nine thumbnails,
 * an optional forwarded post and optional course cards, and sets up the taps on it. linkView must
 * run first: it looks up the layout's child views and keeps them in fields.
 * setupWithCommunityMessage then fills those views from a CommunityMessage and installs click
 * listeners, and it can run again with other messages when the row is reused. Taps open other
 * activities, change flags on the message, and send requests through ServerRestClient; the menu
 * actions report their results by broadcast. The Context passed in is cast to Activity throughout,
 * so it must be an Activity.
 */
package com.dorverix.geonlinelearning.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.InternalURLSpan;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.CommunityDashboardActivity;
import com.dravivo.carfactoryandroid.CommunityMessageDetailActivity;
import com.dravivo.carfactoryandroid.ComposeWeiboActivity;
import com.dravivo.carfactoryandroid.FullScreenViewActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.view.RichTextView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区帖子容器视图
 */
public class CommunityMessageHolderView implements InternalURLSpan.InternalOnClickListener {
    /**
     * Set by both linkView and setupWithCommunityMessage. The link span callback and the two card
     * listeners read this field rather than a parameter and cast it to Activity.
     */
    private Context mContext;

    /**
     * Root of the row; tapping it opens the post's detail screen unless the row is already shown
     * inside that screen.
     */
    private View wholeView;  // 整个视图


    private ImageView avatar_icon;  // 用户头像视图
    private TextView avatar_name;   // 用户昵称视图

    /**
     * Bar holding the forward, comment and like buttons. Only hideActionView changes its
     * visibility; binding a message never shows it again.
     */
    private LinearLayout community_action_view;
    private ImageView vip_indicator;  // VIP图标视图
    /**
     * Its menu is built when it is tapped, not when the row is bound, so it reflects flags changed
     * since binding.
     */
    private ImageView more_action_button;  // 更多行为（收藏、取消关注...）视图

    private RichTextView message_content;  // 消息主要内容（文本）视图
    private TextView message_time;  // 消息时间视图

    private View community_message_image_list;  // 消息内部的图片区块视图（总体）
    /**
     * Filled in linkView with the views named community_message_imageView0 to 8 inside
     * community_message_image_list. The list index equals the name's digit, and the four-image
     * remapping below relies on that.
     */
    private ArrayList<ImageView> community_message_image_array = new ArrayList<ImageView>();  // 消息内部的图片所组成的视图数组（九张图）


    private LinearLayout forward_message_frame;  // 转发消息的框架
    private RichTextView forward_message_content;  // 转发消息的主要内容（文本）

    private LinearLayout forward_community_message_image_frame;  // 转发消息区块视图的框架
    private View forward_community_message_image_list;  // 转发消息内部的图片区块视图（总体）
    /**
     * Uses the same nine resource names as the main array but is looked up inside the forwarded
     * block, so the two arrays hold different views.
     */
    private ArrayList<ImageView> forward_community_message_image_array = new ArrayList<ImageView>();  // 转发消息内部的图片所组成的视图数组（九张图）

    private TextView forward_button;  // 转发按钮视图
    private TextView comment_button;  // 评论按钮视图
    private TextView thumbup_button;  // 点赞按钮视图

    /**
     * Course card for the post itself; the three fields ending in _forward are the card for the
     * forwarded post. Each card is shown only when its message carries a program ID, and its
     * picture and title arrive later from a network request.
     */
    private LinearLayout card_view;
    private ImageView image_in_card;
    private TextView title_in_card;
    private LinearLayout card_view_forward;
    private ImageView image_in_card_forward;
    private TextView title_in_card_forward;
    /**
     * Compared by reference in the course request callback to tell whether this holder still shows
     * the message that started the request.
     */
    private CommunityMessage boundMessage;  // 当前视图所显示的消息

    /**
     * Creates an empty holder; every view field stays null until linkView runs.
     */
    public CommunityMessageHolderView() {

    }

    /**
     * 去除底部的转发等按钮
     */
    public void hideActionView() {
        // Hides the bar with GONE so that it takes no space. It must run after linkView, or the
        // field is still null.
        community_action_view.setVisibility(View.GONE);
    }

    public void hideMoreActionButton() {
        // INVISIBLE keeps the button's space, so the header layout does not shift.
        more_action_button.setVisibility(View.INVISIBLE);
    }

    /**
     * 将成员变量与各控件关联起来
     *
     * @param context
     * @param convertView
     */
    public void linkView(Context context, View convertView) {
        mContext = context;
        avatar_icon = (ImageView) convertView.findViewById(R.id.avatar_icon);
        avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);

        vip_indicator = (ImageView) convertView.findViewById(R.id.vip_indicator);
        more_action_button = (ImageView) convertView.findViewById(R.id.more_action_button);

        message_time = (TextView) convertView.findViewById(R.id.message_time);
        message_content = (RichTextView) convertView.findViewById(R.id.message_content);

        forward_button = (TextView) convertView.findViewById(R.id.forward_button);
        comment_button = (TextView) convertView.findViewById(R.id.comment_button);
        thumbup_button = (TextView) convertView.findViewById(R.id.thumbup_button);

        forward_message_frame = (LinearLayout) convertView.findViewById(R.id.forward_message_frame);
        forward_message_content = (RichTextView) convertView.findViewById(R.id.forward_message_content);

        community_message_image_list = convertView.findViewById(R.id.community_message_image_list);
        forward_community_message_image_frame = (LinearLayout) convertView.findViewById(R.id.forward_community_message_image_frame);
        forward_community_message_image_list = convertView.findViewById(R.id.forward_community_message_image_list);
        // Finds community_message_imageView0 to 8 by name at run time. Each lookup is scoped to
        // its own block, so the same ID gives a different view in the main grid and the forwarded
        // grid. Each call appends nine more entries to both arrays.
        for (int i = 0; i < 9; i++) {
            community_message_image_array.add((ImageView) community_message_image_list.findViewById(context.getResources().getIdentifier("community_message_imageView" + i, "id", context.getPackageName())));
            forward_community_message_image_array.add((ImageView) forward_community_message_image_list.findViewById(context.getResources().getIdentifier("community_message_imageView" + i, "id", context.getPackageName())));
        }

        community_action_view = (LinearLayout) convertView.findViewById(R.id.community_action_view);

        // Kept so that binding can make the whole row clickable.
        wholeView = convertView;

        card_view = (LinearLayout)convertView.findViewById(R.id.card_view);
        image_in_card = (ImageView)convertView.findViewById(R.id.image_in_card);
        title_in_card = (TextView)convertView.findViewById(R.id.title_in_card);
        card_view_forward = (LinearLayout)convertView.findViewById(R.id.card_view_forward);
        image_in_card_forward = (ImageView)convertView.findViewById(R.id.image_in_card_forward);
        title_in_card_forward = (TextView)convertView.findViewById(R.id.title_in_card_forward);
    }

    /**
     * 使用CommunityMessage的实例来装配此视图。实际上就是将数值填入成员控件。
     *
     * @param context
     * @param message
     */
    public void setupWithCommunityMessage(final Context context, final CommunityMessage message) {
        mContext = context;
        // Replaced on every bind, so a course request started for an earlier message can see that
        // this row has moved on.
        boundMessage = message;

        // 显示用户头像
        Picasso.with(context)
                .load(message.getSenderIconUrl())
                .placeholder(R.drawable.community_avatar_icon)
                .transform(new CircleTransform())
                .into(avatar_icon);

        // 显示用户昵称
        avatar_name.setText(message.getSenderName());

        // 显示VIP图标
        if (message.isVip()) {
            vip_indicator.setVisibility(View.VISIBLE);
        } else {
            vip_indicator.setVisibility(View.GONE);
        }

        // 显示时间
        message_time.setText(message.getSendDateDisplay());

        // 显示消息核心内容（文本）
        message_content.setText(message.getContent(),this);

        // 显示转发次数按钮
        if (message.getForwardTimes() > 0) {
            // A count above zero becomes the label, and zero falls back to the word. For example,
            // 3 forwards shows "3" and 0 shows "转发"; the comment button below follows the same
            // rule.
            forward_button.setText("" + message.getForwardTimes());
        } else {
            forward_button.setText("转发");
        }

        // 显示评论次数按钮
        if (message.getCommentTimes() > 0) {
            comment_button.setText("" + message.getCommentTimes());
        } else {
            comment_button.setText("评论");
        }

        // 显示点赞次数按钮
        setupThumbupButton(message);

        // 显示被转发的消息
        if (message.getForwardMessage() != null) {
            // A forwarded post takes the place of this post's own image grid: the outer grid is
            // hidden and only the forwarded images are drawn.
            forward_message_frame.setVisibility(View.VISIBLE);
            final CommunityMessage forwardMessage = message.getForwardMessage();

            String senderNameString = "";
            if (forwardMessage.getSenderName() != null && forwardMessage.getSenderName().length() > 0) {
                // The prefix is added only when the name is non-empty. For example, name "li" and
                // content "hi" give "@li:hi"; with no name the content is shown alone.
                senderNameString = "@" + forwardMessage.getSenderName() + ":";
            }
            // Passing this makes link taps in the text reach onClick at the end of this class.
            forward_message_content.setText(senderNameString + forwardMessage.getContent(),this);

            community_message_image_list.setVisibility(View.GONE);
            // All nine slots are visited on every bind, so slots left over from an earlier message
            // with more images are hidden again.
            if (forwardMessage.getImageUrlList().size() > 0) {
                forward_community_message_image_frame.setVisibility(View.VISIBLE);
                for (int i = 0; i < 9; i++) {
                    ImageView iv;
                    final int imageViewindex = i;
                    iv = forward_community_message_image_array.get(i);
                    // 四张图时按两行两列排布
                    if (forwardMessage.thumbnailImageUrl().size() == 4) {
                        if (i == 2 || i == 3) {
                            iv = forward_community_message_image_array.get(i + 1);
                        } else if (i == 4) {
                            iv = forward_community_message_image_array.get(2);
                        }
                    }
                    // Slot i shows thumbnail i only when i is below the thumbnail count; every
                    // other slot is set to GONE.
                    if (i < forwardMessage.thumbnailImageUrl().size()) {
                        iv.setVisibility(View.VISIBLE);
                        String imageThumbnailUrl = forwardMessage.thumbnailImageUrl().get(i);
                        Picasso.with(context).load(imageThumbnailUrl).placeholder(R.drawable.timeline_image_loading).into(iv);
                    } else {
                        iv.setVisibility(View.GONE);
                    }

                    // The listener captures i, not the view's position, so after the four-image
                    // remap view 3 still opens image 2. The full-size URL list, not the
                    // thumbnails, goes to the viewer.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, FullScreenViewActivity.class);
                            intent.putExtra(FullScreenViewActivity.INTENT_KEY_POSITION, imageViewindex);
                            intent.putStringArrayListExtra(FullScreenViewActivity.INTENT_KEY_FULL_IMAGE_ARRAY, forwardMessage.getImageUrlList());
                            ((Activity) context).startActivity(intent);
                        }
                    });
                }
            } else {
                forward_community_message_image_frame.setVisibility(View.GONE);
            }
        } else {
            forward_message_frame.setVisibility(View.GONE);
            // Without a forward, the post's own grid is drawn with the same slot and remapping
            // rules as the forwarded grid.
            if (message.getImageUrlList().size() > 0) {
                community_message_image_list.setVisibility(View.VISIBLE);
                for (int i = 0; i < 9; i++) {
                    ImageView iv;
                    final int imageViewindex = i;
                    iv = community_message_image_array.get(i);
                    // 四张图时按两行两列排布
                    if (message.thumbnailImageUrl().size() == 4) {
                        if (i == 2 || i == 3) {
                            iv = community_message_image_array.get(i + 1);
                        } else if (i == 4) {
                            iv = community_message_image_array.get(2);
                        }
                    }
                    if (i < message.thumbnailImageUrl().size()) {
                        iv.setVisibility(View.VISIBLE);
                        String imageThumbnailUrl = message.thumbnailImageUrl().get(i);
                        Picasso.with(context).load(imageThumbnailUrl).placeholder(R.drawable.timeline_image_loading).into(iv);
                    } else {
                        iv.setVisibility(View.GONE);
                    }

                    // Captures i in the same way as the forwarded grid and passes the post's
                    // full-size URLs to the viewer.
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(context, FullScreenViewActivity.class);
                            intent.putExtra(FullScreenViewActivity.INTENT_KEY_POSITION, imageViewindex);
                            intent.putStringArrayListExtra(FullScreenViewActivity.INTENT_KEY_FULL_IMAGE_ARRAY, message.getImageUrlList());
                            ((Activity) context).startActivity(intent);
                        }
                    });
                }
            } else {
                community_message_image_list.setVisibility(View.GONE);
            }
        }

        // 点击用户头像
        avatar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The sender's dashboard is identified only by nickname, under the extra key
                // "nickname".
                Intent intent = new Intent(context, CommunityDashboardActivity.class);
                intent.putExtra("nickname", message.getSenderName());
                ((Activity) context).startActivity(intent);
            }
        });

        // 点击更多按钮
        setupMoreActionButton(context, message);

        // 点击整体视图
        wholeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passing false lets goToDetailActivity skip the jump when the row is already
                // inside the detail screen.
                goToDetailActivity(context, message, false);
            }
        });
        // Tapping the forwarded block opens the forwarded post itself. Passing true makes it open
        // even from a detail screen. The listener is set even when the block is hidden.
        forward_message_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goToDetailActivity(context, message.getForwardMessage(), true);
            }
        });

        // 点击转发按钮
        forward_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forward and comment open the same compose screen with the whole message; only
                // the action string differs.
                Intent intent = new Intent(context, ComposeWeiboActivity.class);
                intent.putExtra(ComposeWeiboActivity.INTENT_KEY_ACTION, "forward");
                intent.putExtra(ComposeWeiboActivity.INTENT_KEY_MESSAGE, message);
                ((Activity) context).startActivity(intent);
            }
        });

        // 点击评论按钮
        comment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ComposeWeiboActivity.class);
                intent.putExtra(ComposeWeiboActivity.INTENT_KEY_ACTION, "comment");
                intent.putExtra(ComposeWeiboActivity.INTENT_KEY_MESSAGE, message);
                ((Activity) context).startActivity(intent);
            }
        });

        // 点击点赞按钮
        thumbup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                thumbup_button.startAnimation(bounce);
                // The count and the flag change locally before the request, and the button is
                // redrawn at once. For example, 5 likes on a post not yet liked become 6 and
                // highlighted. Both callbacks only log or do nothing, so the state shown comes
                // from this local toggle.
                if (message.isHasThumbedUp()) {
                    message.setThumbupTimes(message.getThumbupTimes() - 1);
                } else {
                    message.setThumbupTimes(message.getThumbupTimes() + 1);
                }
                // The flag is flipped after the count because the count branch reads the old flag.
                message.setHasThumbedUp(!message.isHasThumbedUp());

                setupThumbupButton(message);

                // The request sends only the post ID; the handlers leave the message as changed
                // above.
                ServerRestClient.toggleThumbup(message.getCommnityMessageID(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = Utils.getResponseString(responseBody);
                        Utils.logDebug("***thumbup success=" + response);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
            }
        });

        // 显示课程卡片
        boolean hasCard = false;
        // hasCard records whether either card is shown, and it decides below whether a course
        // request is made.
        if (message.getProgramIDInCard() != null) {
            card_view.setVisibility(View.VISIBLE);
            hasCard = true;
        } else {
            card_view.setVisibility(View.GONE);
        }
        if (message.getForwardMessage()!=null && message.getForwardMessage().getProgramIDInCard() != null) {
            card_view_forward.setVisibility(View.VISIBLE);
            hasCard = true;
        } else {
            card_view_forward.setVisibility(View.GONE);
        }

        //点击卡片
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The program ID is read when the card is tapped and turned into an in-app program
                // link; a post with no card does nothing.
                String programID = message.getProgramIDInCard();
                if (programID != null) {
                    Utils.openAppLink((Activity) mContext, "sgmels://program?id=" + programID);
                }
            }
        });
        card_view_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the forward again at tap time, because this listener is installed even
                // when there is no forwarded card.
                if (message.getForwardMessage() != null && message.getForwardMessage().getProgramIDInCard() != null) {
                    String programID = message.getForwardMessage().getProgramIDInCard();
                    Utils.openAppLink((Activity) mContext, "sgmels://program?id=" + programID);
                }
            }
        });



        if (hasCard) {
            // The post's own card takes priority, and the forwarded card's ID is used only when
            // the post has none. For example, own null and forwarded P1 fetches P1. hasCard
            // guarantees that one of the two is non-null here.
            String programID = message.getProgramIDInCard();
            if (programID == null) {
                programID = message.getForwardMessage().getProgramIDInCard();
            }
            ServerRestClient.getOnlineCourse(programID, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = Utils.getResponseString(responseBody);
                    Utils.logDebug("***get program success=" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Program.initWithDict parses the course; its first image and its name
                        // become the card picture and title.
                        Program program = Program.initWithDict(jsonObject);

                        // The response arrives later. By then this holder may have been rebound to
                        // another message, so the views are only filled while it still shows this one.
                        message.setImageUrlInCard(program.getImage1());
                        // Image and title are stored on the outer message before the rebind check,
                        // so they are kept even after this row shows another message.
                        message.setTitleInCard(program.getName());
                        if (boundMessage != message) {
                            return;
                        }

                        // The same test used to choose the ID decides which card receives the
                        // result: the post's own card if it has one, otherwise the forwarded card.
                        if (message.getProgramIDInCard() != null) {
                            Picasso.with(context).load(program.getImage1()).into(image_in_card);
                            title_in_card.setText(program.getName());
                        } else {
                            Picasso.with(context).load(program.getImage1()).into(image_in_card_forward);
                            title_in_card_forward.setText(program.getName());
                        }
                    } catch (JSONException e) {
                        // A reply that does not parse leaves the card without a picture or title;
                        // onFailure likewise changes nothing.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }

    /**
     * 跳转到社区帖子详情界面
     *
     * @param context
     * @param message
     * @param forwardClicked
     */
    private void goToDetailActivity(Context context, CommunityMessage message, boolean forwardClicked) {
        // A forwarded post always opens. The post's own detail is skipped when the context is
        // already a CommunityMessageDetailActivity, so tapping the row there opens nothing.
        if (forwardClicked) {
            Intent intent = new Intent(context, CommunityMessageDetailActivity.class);
            intent.putExtra("message", message);
            ((Activity) context).startActivity(intent);
        } else {
            if (!(context instanceof CommunityMessageDetailActivity)) {
                Intent intent = new Intent(context, CommunityMessageDetailActivity.class);
                intent.putExtra("message", message);
                ((Activity) context).startActivity(intent);
            }

        }
    }

    /**
     * 装配点赞按钮
     *
     * @param message
     */
    private void setupThumbupButton(CommunityMessage message) {
        // A count above zero shows the number, otherwise the label. Colour and icon follow the
        // liked flag, so this must run again after either the count or the flag changes.
        if (message.getThumbupTimes() > 0) {
            thumbup_button.setText("" + message.getThumbupTimes());
        } else {
            thumbup_button.setText("点赞");
        }
        if (message.isHasThumbedUp()) {
            thumbup_button.setTextColor(Color.parseColor("#ef7f63"));
            thumbup_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_thumbup_button_highlight, 0, 0, 0);
        } else {
            thumbup_button.setTextColor(Color.WHITE);
            thumbup_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.community_thumbup_button, 0, 0, 0);
        }
    }

    /**
     * 装配更多行为按钮，点击后弹出菜单。
     *
     * @param context
     * @param message
     */
    private void setupMoreActionButton(final Context context, final CommunityMessage message) {
        more_action_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The menu is rebuilt on every tap from the current flags. Favourite or
                // unfavourite comes first. Then comes follow, or unfollow (only if allowed), or
                // delete for the user's own post. That gives one or two items.
                ArrayList<String> actionArray = new ArrayList<String>();
                if (message.isHasFavourited()) {
                    actionArray.add("取消收藏");
                } else {
                    actionArray.add("收藏");
                }
                if (!message.isMyCommunityMessage()) {
                    if (message.isIsfollowing()) {
                        if (message.isCanUnfollow()) {
                            actionArray.add("取消关注");
                        }
                    } else {
                        actionArray.add("关注");
                    }
                } else {
                    actionArray.add("删除");
                }

                // The dialog matches the chosen item by its text, so these labels must equal the
                // strings tested below.
                final String[] selectItems = actionArray.toArray(new String[actionArray.size()]);

                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("请选择").setItems(selectItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedString = selectItems[which];
                        if (selectedString.equals("收藏")) {
                            // The flag changes before the request. On success, a broadcast with
                            // action "favourite" carries the message to any receivers.
                            message.setHasFavourited(true);
                            ServerRestClient.favouriteCommunityMessage(message, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = Utils.getResponseString(responseBody);
                                    Utils.logDebug("***favourite community message success=" + response);

                                    // Every menu result uses this one broadcast action name and
                                    // differs only in the action extra: favourite, unfavourite,
                                    // relationship or delete.
                                    Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
                                    intent.putExtra("action", "favourite");
                                    intent.putExtra("message", message);
                                    ((Activity) context).sendBroadcast(intent);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A network failure only shows a toast; a flag changed before
                                    // the request keeps its new value.
                                    Utils.showToast(context, "网络错误，请稍后再试");
                                }
                            });
                        } else if (selectedString.equals("取消收藏")) {
                            message.setHasFavourited(false);
                            ServerRestClient.unfavouriteCommunityMessage(message, new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = Utils.getResponseString(responseBody);
                                    Utils.logDebug("***unfavourite community message success=" + response);

                                    Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
                                    intent.putExtra("action", "unfavourite");
                                    intent.putExtra("message", message);
                                    ((Activity) context).sendBroadcast(intent);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Utils.showToast(context, "网络错误，请稍后再试");
                                }
                            });
                        } else if (selectedString.equals("关注") || selectedString.equals("取消关注")) {
                            // Both labels share one request keyed by the sender's name; the local
                            // following flag is flipped before it is sent.
                            message.setIsfollowing(!message.isIsfollowing());
                            ServerRestClient.toggleRelationship(message.getSenderName(), new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = Utils.getResponseString(responseBody);
                                    Utils.logDebug("***toggle relationship success=" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Shows the server's aboutRelation text when present; the
                                        // broadcast is sent either way once the reply parses as
                                        // JSON.
                                        if (jsonObject.has("aboutRelation")) {
                                            String des = jsonObject.getString("aboutRelation");
                                            Toast.makeText(context, des, Toast.LENGTH_SHORT).show();
                                        }
                                        Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
                                        intent.putExtra("action", "relationship");
                                        intent.putExtra("message", message);
                                        ((Activity) context).sendBroadcast(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Utils.showToast(context, "网络错误，请稍后再试");
                                }
                            });
                        } else if (selectedString.equals("删除")) {
                            // Delete changes nothing locally; receivers learn of it only from the
                            // broadcast.
                            ServerRestClient.deleteCommunityMessage(message, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String response = Utils.getResponseString(responseBody);
                                    Utils.logDebug("***delete community message success=" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A reply with an error key is treated as a refusal: its
                                        // text is shown in a toast and no broadcast is sent.
                                        if (jsonObject.has("error")) {
                                            String errorDes = jsonObject.getString("error");
                                            Utils.showToast(context, errorDes);
                                        } else {
                                            Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
                                            intent.putExtra("action", "delete");
                                            intent.putExtra("message", message);
                                            ((Activity) context).sendBroadcast(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Utils.showToast(context, "删除失败，请稍后再试");
                                }
                            });
                        }
                    }
                }).create();
                // A new dialog is created and shown on each tap, and no reference to it is kept.
                dialog.show();
            }
        });
    }

    @Override
    public void onClick(View widget, CharSequence charText) {
        // RichTextView link spans that were given this holder call this method; the span's text is
        // handed to Utils.openAppLink as the link to open.
        String text = charText.toString();
        Utils.openAppLink((Activity) mContext,text);
    }
}
