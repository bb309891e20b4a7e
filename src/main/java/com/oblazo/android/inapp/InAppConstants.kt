/*
 * Holds shared constants for in-app HTML content: encoding and MIME strings, a six-hour duration,
 * two numeric limits, and a JavaScript block that drives HTML carousels and forms. Everything
 * lives in one companion object, so callers read the values statically and never create an
 * instance. The script is built once by string concatenation, which splices in
 * INAPP_TIME_SLIDE_CAROUSEL as the default slide period. It queries the DOM at top level, so it
 * has to run after the carousel markup exists. It reports clicks and form submissions through a
 * page object named InAppOblazoInterface, which it expects the host page to provide.
 */
package com.oblazo.android.inapp

/**
 * The class has no instance members of its own; every value is reached through the companion, as
 * InAppConstants.UTF8 from Kotlin.
 */
class InAppConstants {
    /**
     * Const vals in a companion compile to static fields of InAppConstants, so Java code can read
     * them without going through Companion.
     */
    companion object {
        /**
         * A bare encoding label, spelled differently from the "utf-8" charset inside
         * MIME_TYPE_INFO, so the two strings are not interchangeable where the exact spelling
         * matters.
         */
        const val UTF8: String = "utf8"
        /**
         * Combines the HTML media type and its charset parameter in one content-type value, so
         * HTML loaded with it is decoded as UTF-8.
         */
        const val MIME_TYPE_INFO: String = "text/html; charset=utf-8"
        /**
         * The product is 21,600,000, which is six hours in milliseconds and well below
         * Int.MAX_VALUE (2,147,483,647). An Int overflows at about 596 hours, so longer durations
         * would need a Long.
         */
        const val CACHETTL_DEFAULT: Int = 6 * 60 * 60 * 1000 // 6H.
		/**
		 * Compile-time constant: Kotlin callers get the value inlined, so changing it means
		 * recompiling those callers.
		 */
		const val INAPP_LIMIT_TO_IGNORE: Int = 50
        /**
         * Also a const, so the same recompile rule applies to any code that reads it.
         */
        const val INAPP_TOPIC_LIST_LIMIT: Int = 20

        val html: String =
            ""

        /**
         * Default slide period in milliseconds for the carousel. It is concatenated into SCRIPT
         * and used whenever customTimeSlide is still a string at run time. With this value each
         * slide shows for 10 seconds before setInterval advances it.
         */
        const val INAPP_TIME_SLIDE_CAROUSEL: Int = 10000;

        @JvmField
        val SCRIPT: String = """          <script>

  let objectFit = "contain" ;
  const containers = document.getElementsByClassName("ind_slideshow-container");
   if (containers && containers.length > 0 && containers[0] && containers[0].getAttribute("data-carousel-adjust-type")) {
      objectFit = containers[0].getAttribute("data-carousel-adjust-type");        
   }    

  const isPartial = document.getElementsByClassName("ind_slideshow-item-partial").length > 0;
  
  let slideIndex = isPartial ? 1 : 0;
  const delta = 6;
  
  var customTimeSlide = "{{customTimeSlide}}";
  if (typeof customTimeSlide === "string") customTimeSlide = """ + INAPP_TIME_SLIDE_CAROUSEL + """;
  const timeSlide = customTimeSlide;
  
  const slider = document.querySelector(".ind_slider-container-actions");

  const indNext = document.getElementsByClassName("ind_next");
  const indPrev = document.getElementsByClassName("ind_prev");
  indNext.onclick = () => plusSlides(1);
  indPrev.onclick = () => plusSlides(-1);
  const sliderTotal = document.getElementsByClassName("ind_slideshow-item").length ? document.getElementsByClassName("ind_slideshow-item").length : document.getElementsByClassName("ind_slideshow-carousel-item").length;
  const slides = document.getElementsByClassName("ind_slideshow-item") ? document.getElementsByClassName("ind_slideshow-item") : document.getElementsByClassName("ind_slideshow-carousel-item");
  
  let interval = setInterval(() => {
    newSlide();
  }, timeSlide);
  
  let imageList = document.getElementsByClassName("indCOImages");
  setImagesCarouselOverLap();
  
  const iframeHeight = document.body.scrollHeight;
  const iframeWidth = document.body.scrollWidth;
  
  if (document.getElementById("ind_carouselOverlapLeftView")) document.getElementById("ind_carouselOverlapLeftView").style.height = (iframeHeight - 20)+ "px";
  if (document.getElementById("ind_carouselOverlapLRightView")) document.getElementById("ind_carouselOverlapLRightView").style.height = (iframeHeight - 20)+ "px";
  if (document.getElementById("ind_carouselOverlapLMainView")) { 
      document.getElementById("ind_carouselOverlapLMainView").style.height = iframeHeight + "px";
      document.getElementById("ind_carouselOverlapLMainView").style.width = iframeWidth + "px";
  }
  if (document.getElementById("ind_carousel-overlap-container")) document.getElementById("ind_carousel-overlap-container").style.width = iframeWidth + "px";

  function setImagesCarouselOverLap() {
      let slides =  document.getElementsByClassName("ind_slideshow-item");
      if (document.getElementsByClassName("ind_slideshow-carousel-item") &&
          document.getElementsByClassName("ind_slideshow-carousel-item").length > 0) {
          slides = document.getElementsByClassName("ind_slideshow-carousel-item");
      }      
    
    for (let i = 0; i < slides.length; i++) {
      if (imageList[i]) {
        slides[i].style.backgroundImage = "url('"+imageList[i].src+"')";
        if (slides[i].style) {
          slides[i].style.backgroundSize = "cover";
        }
        slides[i].style.backgroundPosition = "center";
      }
   }
   const mainView = document.getElementById("ind_carouselOverlapLMainView");
   if (mainView) {
      mainView.style.backgroundSize = objectFit;
      slides[1].onclick = imageList[1].onclick;
   }
}
  
  function shiftRight() {
    const newArr = new Array(imageList.length);
    for (let i = 0; i < imageList.length; i++) {
      if (i == 0) {
        newArr[i] = imageList[imageList.length-1];
      } else {
        newArr[i] = imageList[i-1];
      }
    }
    imageList = newArr;
  }
  
  function shiftLeft() {
    const newArr = new Array(imageList.length);
    for (let i = 0; i < imageList.length; i++) {
      if (i+1 == imageList.length) {
        newArr[i] = imageList[0];
      } else {
        newArr[i] = imageList[i+1];
      }
    }
    imageList = newArr;
  }
  
  const carouselOverlap = document.getElementById("ind_carouselOverlapContainer");
  const ind_carouselOverlapLMainView = document.getElementById("ind_carouselOverlapLMainView");
  
  showSlides(slideIndex);
  
  let startMove = null;
  let startMoveY = null;
  
  if (slider && !carouselOverlap) {
    slider.addEventListener("touchstart", handleStart, false);
    slider.addEventListener("touchend", handleEnd, false);
    slider.addEventListener("mousedown", mouseStart);
    slider.addEventListener("mouseup", mouseEnd);
  } else if (carouselOverlap && ind_carouselOverlapLMainView) {
    ind_carouselOverlapLMainView.addEventListener("touchstart", handleStart, false);
    ind_carouselOverlapLMainView.addEventListener("touchend", handleEnd, false);
    ind_carouselOverlapLMainView.addEventListener("mousedown", mouseStart);
    ind_carouselOverlapLMainView.addEventListener("mouseup", mouseEnd);
  }
  
  
  function mouseStart(evt) {
    evt.preventDefault();
    startMove = evt.clientX;
    startMoveY = evt.clientY;
  }
  
  function mouseEnd(evt) {
    evt.preventDefault();
    const endMove = evt.clientX;
    const endMoveY = evt.clientY;
    setEndMove(endMove, endMoveY);
  }
  
  function handleStart(evt) {
    evt.preventDefault();
    startMove = evt.touches[0].clientX;
    startMoveY = evt.touches[0].clientY;
  }
  function handleEnd(evt) {
    evt.preventDefault();
    const endMove = evt.changedTouches[0].pageX;
    const endMoveY = evt.changedTouches[0].pageY;
    setEndMove(endMove, endMoveY);
  }
  
  function setEndMove(endMove, endMoveY) {
    const diffX = Math.abs(endMove - startMove);
    const diffY = Math.abs(endMoveY - startMoveY);
  
    if (!carouselOverlap && diffX < delta && diffY < delta) {
      slides[slideIndex-1].children[0].click();
    } else if (carouselOverlap && diffX < delta && diffY < delta) {
      if (ind_carouselOverlapLMainView) ind_carouselOverlapLMainView.click();
    } else {
      if (startMove != null) {
        if (startMove > endMove) {
          if (carouselOverlap) {
            slideIndex = -1;
          } else {
            slideIndex++;
            if (slideIndex > sliderTotal) {
              slideIndex = 1;
            }
          }
        } else {
          if (carouselOverlap) {
            if (startMove == endMove) {
              slideIndex = 0;
            } else {
              slideIndex = 1;
            }
          } else {
            if (slideIndex == 0) {
              slideIndex = sliderTotal;
            } else {
              slideIndex--;
            }
          }
        }
        showSlides(slideIndex);
        setNewInterval();
      }
    }
  }
  
  function plusSlides(n) {
    const carouselOverlap = document.getElementById("ind_carouselOverlapContainer");
    if (carouselOverlap) {
      showSlides(n == 1 ? -1: 1);
    } else {      
      showSlides(slideIndex += n);
    }
    setNewInterval();
  }
  
  function currentSlide(n) {
    showSlides(slideIndex = n);
  }
  
  function setNewInterval() {
    clearInterval(interval);
    interval = setInterval(() => {
      plusSlides(1);
    }, timeSlide);
  }
  
  function newSlide() {
    slideIndex++;
    if (slideIndex > sliderTotal) {
      slideIndex = 1;
    }
    showSlides(slideIndex);
  }
  
  function showSlides(n) {
    let i;
    const carouselOverlap = document.getElementById("ind_carouselOverlapContainer");
    if (carouselOverlap) {
      if (n < 0) {
        shiftLeft();
      } else if (n > 0) {
        shiftRight();
      }
      setImagesCarouselOverLap();
    } else {
      const slides = document.getElementsByClassName("ind_slideshow-item");
      const dots = document.getElementsByClassName("ind_dot");
      if (n > slides.length) {
        slideIndex = 1;
      }
      if (n < 1) {
        slideIndex = slides.length;
      }
      for (i = 0; i < slides.length; i++) {
        slides[i].style.display = "none";
        slides[i].style.backgroundSize = "cover";
      }
      for (i = 0; i < dots.length; i++) {
        dots[i].className = dots[i].className.replace(" active", "");
      }
      if (slides[slideIndex-1]) {
        slides[slideIndex-1].style.display = "block";
      }
      if (dots[slideIndex-1]) dots[slideIndex-1].className += " active";
    }
  }
  
  const containerAction = document.getElementById("ind_slider-container-action");
  if (containerAction) containerAction.style.width = iframeWidth;
  
  const InAppOblazo = {};
  InAppOblazo.onClick = (action) => {
    InAppOblazoInterface.onClick(action);
  };
  InAppOblazo.submit = (formOptions) => {
    const jsonForm = {};
    const jsonCustomer = {};
    const form = document.querySelector('[id=\"'+formOptions.formId+'\"]');
    if (form) {
      formOptions.inputs.forEach((el) => {
        let value;
        if (el.type === 'text' || el.type === 'number') {
          if (form && form.querySelector('input[id^=\"'+el.id+'\"]')) {
            value = form.querySelector('input[id^=\"'+el.id+'\"]').value;
          }
        }
        if (el.type === 'checkbox') {
          if (form && form.querySelectorAll('input[id^=\"'+el.id +'\"]')) {
            const values = form.querySelectorAll('input[id^=\"'+el.id +'\"]');
            var valuesChecked = [];
            for (var i = 0; i < values.length; i++) {
              if (values[i].checked) {
                valuesChecked.push(values[i].value);
              }
            }
            value = valuesChecked;
          }
        }
        if (el.type === 'radio') {
          if (form && form.querySelectorAll('input[id^=\"'+el.id +'\"]')) {
            const values = form.querySelectorAll('input[id^=\"'+el.id +'\"]');
            var valuesChecked;
            for (var i = 0; i < values.length; i++) {
              if (values[i].checked) {
                valuesChecked = values[i].value;
              }
            }
            value = valuesChecked;
          }
        }
        if (el.type === 'select') {
          if (form && form.querySelector('select[id^=\"'+el.id+'\"]')) {
            value = form.querySelector('select[id^=\"'+el.id+'\"]').value;
          }
        }
        if (value) jsonForm[el.id] = value;
        if (el.sendToCustomer) jsonCustomer[el.id] = value;
      });
    }
    InAppOblazoInterface.submit(JSON.stringify(formOptions), JSON.stringify(jsonForm), JSON.stringify(jsonCustomer));
  };
  
     </script>"""
    }
}
