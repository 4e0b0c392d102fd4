/*
 * Shows true/false quiz questions as ViewPager pages, reusing the four-option question layout with
 * options 3 and 4 hidden, so option 1 is True and option 2 is False. Each question in the list
 * stores the answer picked, with -1 meaning unanswered. When a page is built, it colors itself
 * from that stored answer, so a page rebuilt after paging away still shows the earlier result. A
 * tap on an unanswered question stores the pick and colors the options, and a correct pick raises
 * the score held in QuizquesActivity's static fields. Once an answer is stored, later taps only
 * show a toast.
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

import androidx.viewpager.widget.PagerAdapter;

import jalnero.com.student.QuizquesActivity;
import jalnero.com.student.R;
import jalnero.com.student.data.Quizque;
import jalnero.com.student.helpingclasses.functionhelper;

import java.util.ArrayList;

public class TrueFalseAdapter extends PagerAdapter {


    ArrayList<Quizque> mList;
    Context mcontext;
    LayoutInflater mlayoutinflator;
    public TrueFalseAdapter(ArrayList<Quizque> mList, Context context)
    {
        this.mList = mList;
        this.mcontext = context;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // The inflater is fetched again from the context each time a page is built.
        mlayoutinflator = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View itemView = mlayoutinflator.inflate(R.layout.mcqitemlayout, container, false);


        TextView mques=itemView.findViewById(R.id.quesview);
        final TextView moption1view=itemView.findViewById(R.id.option1view);
        final TextView moption2view=itemView.findViewById(R.id.option2view);

        final LinearLayout mlayout1=itemView.findViewById(R.id.option1back);
        final LinearLayout mlayout2=itemView.findViewById(R.id.option2back);
        final LinearLayout mlayout3=itemView.findViewById(R.id.option3back);
        final LinearLayout mlayout4=itemView.findViewById(R.id.option4back);

        // The shared layout has four option rows, so the two a true/false question never uses are
        // removed from the page.
        mlayout3.setVisibility(View.GONE);
        mlayout4.setVisibility(View.GONE);

        mques.setText(mList.get(position).getQues());
        moption1view.setText("True");
        moption2view.setText("False");

        // Restores an earlier answer: with correct=1 and selectedoption=2, True turns green and
        // False turns red; with selectedoption=-1 nothing is colored.
        final int selectedoption=mList.get(position).getSelectedoption();
        final int correct=mList.get(position).getCorrectoption();
        if(selectedoption!=-1) {
            if (correct == 1) {
                setgreen(mlayout1, moption1view);
            } else if (correct == 2) {
                setgreen(mlayout2, moption2view);
            }
            if (selectedoption != correct) {
                 if (selectedoption == 1) {
                     setred(mlayout1, moption1view);
                } else if (selectedoption == 2) {
                     setred(mlayout2, moption2view);
                }

            }


        }

        // Each listener reads the stored answer from the list again, not the captured
        // selectedoption, because that captured value stays -1 after check records an answer on
        // this same page.
        moption1view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if(mList.get(position).getSelectedoption()==-1) {
                                                    check(1, correct, position, mlayout1, mlayout2, moption1view, moption2view);
                                                }
                                                else
                                                    showtoast();
                                            }
                                        });

        moption2view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if(mList.get(position).getSelectedoption()==-1) {
                                                    check(2, correct, position, mlayout1, mlayout2, moption1view, moption2view);
                                                }
                                                else
                                                    showtoast();
                                            }
                                        });



        container.addView(itemView);
        return itemView;
    }


    /**
     * Stores the pick, marks the correct option green, and then either rewards a correct pick or
     * marks a wrong pick red and vibrates. Callers only reach it while the stored answer is -1.
     */
    private void check(int selectedoption,int correct, int position,LinearLayout mlayout1, LinearLayout mlayout2,TextView moption1view, TextView moption2view) {
        // The answer is stored first, so later taps on this page and any rebuilt page treat the
        // question as answered.
        mList.get(position).setSelectedoption(selectedoption);
        if(correct==1) {
            setgreen(mlayout1, moption1view);
        }
        else if(correct==2) {
            setgreen(mlayout2, moption2view);
        }

        if(selectedoption==correct)
        {
            Toast.makeText(mcontext, "Correct", Toast.LENGTH_SHORT).show();
            // The score and its view are static members of QuizquesActivity, so that activity's
            // view must exist when an answer is checked.
            QuizquesActivity.score++;
            QuizquesActivity.mscoreview.setText(String.valueOf(QuizquesActivity.score));
        }
        else {

            if (selectedoption == 1) {
                setred(mlayout1, moption1view);
            } else if (selectedoption == 2) {
                setred(mlayout2, moption2view);
            }
            functionhelper.vibrate(mcontext);
        }
    }

    private void setred(LinearLayout mlayout,TextView mtextview)
    {
        mlayout.setBackgroundResource(R.drawable.quizoptionbackred);
        // Both highlight helpers also turn the option text white so it stays readable on the
        // colored background.
        mtextview.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void setgreen(LinearLayout mlayout,TextView mtextview)
    {
        mlayout.setBackgroundResource(R.drawable.quizoptionbackgreen);
        mtextview.setTextColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of the inflated item layout to be a LinearLayout;
        // instantiateItem returns that root as the page object.
        container.removeView((LinearLayout)object);
    }
    private void showtoast()
    {
        Toast.makeText(mcontext, "Already answered", Toast.LENGTH_SHORT).show();
    }


}
