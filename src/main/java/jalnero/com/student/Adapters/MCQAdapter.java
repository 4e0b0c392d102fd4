/*
 * Shows a quiz as swipeable pages, one per Quizque, each with the question and four options, and
 * lets the student answer each question once. instantiateItem builds and fills a page. If the
 * question already has a stored answer, it recolours the options, so a page rebuilt after being
 * destroyed still shows its result. A tap on an unanswered question goes to check, which stores
 * the choice on the Quizque and paints the options. A correct choice raises the static score in
 * QuizquesActivity and refreshes its score view; a wrong one vibrates the device. Taps on an
 * answered question only show a toast.
 */
package jalnero.com.student.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import jalnero.com.student.QuizquesActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.Quizque;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;

public class MCQAdapter extends PagerAdapter {
    ArrayList<Quizque> mList;
    Context mcontext;
    /**
     * Set again on every instantiateItem call rather than in the constructor.
     */
    LayoutInflater mlayoutinflator;
    public MCQAdapter(ArrayList<Quizque> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        mlayoutinflator=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the page is added to the container by hand further
        // down.
        final View itemview=mlayoutinflator.inflate(R.layout.mcqitemlayout,container,false);
        TextView quesview=itemview.findViewById(R.id.quesview);
        TextView moption1view=itemview.findViewById(R.id.option1view);
        TextView moption2view=itemview.findViewById(R.id.option2view);
        TextView moption3view=itemview.findViewById(R.id.option3view);
        TextView moption4view=itemview.findViewById(R.id.option4view);
        final LinearLayout mlayout1=itemview.findViewById(R.id.option1back);
        final LinearLayout mlayout2=itemview.findViewById(R.id.option2back);
        final LinearLayout mlayout3=itemview.findViewById(R.id.option3back);
        final LinearLayout mlayout4=itemview.findViewById(R.id.option4back);
        quesview.setText(mList.get(position).getQues());
        moption1view.setText(mList.get(position).getOption1());
        moption2view.setText(mList.get(position).getOption2());
        moption3view.setText(mList.get(position).getOption3());
        moption4view.setText(mList.get(position).getOption4());
        // Both values are read once, when the page is built; correct is also captured by the click
        // listeners below.
        final int selected=mList.get(position).getSelectedoption();
        final int correct=mList.get(position).getCorrectoption();
        // -1 marks an unanswered question. Any other value repaints the page as it looked when the
        // answer was given: the right option goes green and a wrong pick goes red, e.g. selected 3
        // and correct 1 gives option 1 green and option 3 red.
        if(selected!=-1){
            // Options are numbered 1 to 4; a correct value outside that range leaves every option
            // uncoloured.
            if(correct==1)
            setgreen(mlayout1,moption1view);
            else if(correct==2)
            setgreen(mlayout2,moption2view);
            else if(correct==3)
            setgreen(mlayout3,moption3view);
            else if(correct==4)
            setgreen(mlayout4,moption4view);

            if(selected!=correct){
                if(selected==1)
                setred(mlayout1,moption1view);
                else if(selected==2)
                setred(mlayout2,moption2view);
                else if(selected==3)
                setred(mlayout3,moption3view);
                else if(selected==4)
                setred(mlayout4,moption4view);
            }
        }
        moption1view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live selectedoption instead of the captured selected value, because
                // that value is fixed at page creation and would miss an answer given since.
                if(mList.get(position).getSelectedoption()==-1){
                    check(1,correct,position,mlayout1,mlayout2,mlayout3,mlayout4,moption1view,moption2view,moption3view,moption4view);
                }
                else
                    showtoast();
            }
        });
        moption2view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(2,correct,position,mlayout1,mlayout2,mlayout3,mlayout4,moption1view,moption2view,moption3view,moption4view);
                }
                else
                    showtoast();
            }
        });
        moption3view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(3,correct,position,mlayout1,mlayout2,mlayout3,mlayout4,moption1view,moption2view,moption3view,moption4view);
                }
                else
                    showtoast();
            }
        });
        moption4view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(4, correct, position,mlayout1,mlayout2,mlayout3,mlayout4,moption1view,moption2view,moption3view,moption4view);
                }
                else
                    showtoast();
            }
        });
        // The page view itself is the key object for this position, which is why isViewFromObject
        // compares by identity.
        container.addView(itemview);
        return itemview;
    }

    /**
     * Option i is the tapped option and position is the page index; the eight views are the page's
     * option backgrounds and texts, in option order. Storing i first makes any later tap on this
     * page fall into the toast branch.
     */
    private void check(int i, int correctoption,int position,LinearLayout mlayout1,LinearLayout mlayout2,LinearLayout mlayout3,LinearLayout mlayout4,TextView moption1view,TextView moption2view,TextView moption3view,TextView moption4view) {
        mList.get(position).setSelectedoption(i);
        if(correctoption==1)
            setgreen(mlayout1,moption1view);
        else if(correctoption==2)
            setgreen(mlayout2,moption2view);
        else if(correctoption==3)
            setgreen(mlayout3,moption3view);
        else if(correctoption==4)
            setgreen(mlayout4,moption4view);
        if(i==correctoption){
            Toast.makeText(mcontext, "Correct", Toast.LENGTH_SHORT).show();
            // The score is a static field shared with QuizquesActivity, so it counts across all
            // pages, and mscoreview must already exist when an answer is given.
            QuizquesActivity.score++;
            QuizquesActivity.mscoreview.setText(String.valueOf(QuizquesActivity.score));
        }
        else{
            // Only a wrong pick is painted red; the correct option was painted green just above.
            if(i==1)
                setred(mlayout1,moption1view);
            else if(i==2)
                setred(mlayout2,moption2view);
            else if(i==3)
                setred(mlayout3,moption3view);
            else if(i==4)
                setred(mlayout4,moption4view);
            functionhelper.vibrate(mcontext);
        }

    }

    /**
     * Red background with white text marks the student's wrong choice.
     */
    private void setred(LinearLayout mlayout, TextView mtextview) {
        mlayout.setBackgroundResource(R.drawable.quizoptionbackred);
        mtextview.setTextColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Green background with white text marks the correct option.
     */
    private void setgreen(LinearLayout mlayout, TextView mtextview) {
        mlayout.setBackgroundResource(R.drawable.quizoptionbackgreen);
        mtextview.setTextColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast needs the root of mcqitemlayout to be a LinearLayout, or it throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }
    private void showtoast(){
        Toast.makeText(mcontext, "Already answered", Toast.LENGTH_SHORT).show();
    }
}
